/*
 * Turns a numeric error code into a localized message by looking up the string resource named
 * "error_<code>" through reflection.
 */
package com.common.app.managers;

import android.util.Log;

import com.common.app.JCurveApp;
import com.common.app.R;
import com.luseen.logger.Logger;

import java.lang.reflect.Field;

public class ErrorCodes {

    /**
     * Any failure, including a missing resource field, is logged and replaced by
     * R.string.error_default; for example, code 7 reads R.string.error_7 when defined.
     */
    public static String getError(int code){
        String errorMsg = null;
        try{
            errorMsg = JCurveApp.getAppContext()
                    .getString(ErrorCodes.getResourceId(code));

        }catch(Exception e){
            Logger.e(Log.getStackTraceString(e));
            errorMsg = JCurveApp.getAppContext()
                    .getString(R.string.error_default);
        }

        return errorMsg;
    }

    // Looks up the R.string id named "error_<code>".
    private static int getResourceId(int code) throws Exception {
        Field field = R.string.class.getField("error_" + code);
        // getInt(null) works because the R.string fields are static.
        return field.getInt(null);
    }



}
