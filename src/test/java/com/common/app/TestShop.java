package com.common.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.app.managers.DataManager;
import com.common.app.managers.interfaces.BaseCallback;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.storefront.StorefrontServer;

/** Test helper: the stand-in Storefront server on the app's configured port, and waiting for async work. */
public final class TestShop {
    private static StorefrontServer server;

    /** Starts the stand-in server once per JVM, on the port of R.string.shopify_store_url_value. */
    public static synchronized void start() throws Exception {
        if (server == null) {
            String domain = JCurveApp.getAppContext().getString(R.string.shopify_store_url_value);
            try {
                server = StorefrontServer.start(Integer.parseInt(domain.substring(domain.indexOf(':') + 1)));
            } catch (java.net.BindException e) {
                server = null; // a stand-in started by hand already serves this port
            }
        }
    }

    /** Starts the server and loads the shop through the app's DataManager, as the launcher does; true once it answered 200. */
    public static boolean openShop() throws Exception {
        start();
        DataManager.getInstance().setClientManager(RuntimeEnvironment.getApplication());
        int[] code = {0};
        DataManager.getInstance().requestShop(new BaseCallback() {
            public void onResponse(int resultCode) { code[0] = resultCode; }
            public void onFailure(String message) { code[0] = -1; }
        });
        return waitFor(() -> code[0] != 0) && code[0] == 200;
    }

    /** Runs the main looper until the condition holds; false after 15 seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return false;
    }
}
