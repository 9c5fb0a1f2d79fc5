// Stand-in for the logging helper: one android.util.Log line per call, never throws.
package com.luseen.logger;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Logger";

    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void i(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void w(String msg) { Log.w(TAG, String.valueOf(msg)); }

    public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }
}
