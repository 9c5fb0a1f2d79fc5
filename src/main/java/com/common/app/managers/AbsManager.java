/*
 * Base class for the managers. It holds one GraphClientManager that subclasses send requests
 * through, and it posts results back to callers on the main thread. One of the two setters must
 * run before any request; until then isGraphClientEnable reports a failure and the call stops.
 */
package com.common.app.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.app.managers.interfaces.BaseCallback;
import com.common.app.managers.interfaces.OnCompleteListener;
import com.common.app.utils.ObjectUtil;

import java.util.Observable;

public class AbsManager extends Observable {

    /**
     * Null until setClientManager or setShopClientManager runs; subclasses check it through
     * isGraphClientEnable before use.
     */
    protected GraphClientManager mClientManager;

    public void setClientManager(Context context) {
        mClientManager = new GraphClientManager(context);
    }

    /**
     * Reuses an existing client and builds one only when none exists, then switches that client to
     * the given shop domain and token.
     */
    public void setShopClientManager(Context context, String shopDomain,  String storefrontAccessToken) {
        if (ObjectUtil.isNull(mClientManager)) {
            mClientManager = new GraphClientManager(context);
        }
        mClientManager.changeShop(context, shopDomain, storefrontAccessToken);
    }

    protected void callOnResponse(final BaseCallback callback, final int code) {
        if (callback == null) return;

        // Posting to the main looper runs the callback on the UI thread whatever thread the result
        // came from; a null callback is dropped without error.
        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(code));
    }

    protected void callOnFailure(final BaseCallback callback,
                                 final String error) {
        if (callback == null) return;

        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(error));
    }

    protected void onComplete(final OnCompleteListener listener,
                              final int code) {
        if (listener == null) return;

        new Handler(Looper.getMainLooper()).post(() -> listener.onComplted(code));
    }

    /**
     * Returns false after queuing the failure message, so callers only need to return.
     */
    protected boolean isGraphClientEnable(BaseCallback callback) {
        if (mClientManager == null) {
            callOnFailure(callback, "graph client is null");
            return false;
        }

        return true;
    }
}
