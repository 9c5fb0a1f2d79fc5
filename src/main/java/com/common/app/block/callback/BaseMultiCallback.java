/*
 * Listener for chained requests: one response per action, flagged when last, or an error.
 */
package com.common.app.block.callback;

public interface BaseMultiCallback {

    int RESULT_OK = 200;

    void onMultiRequestResponse(int action, boolean isLast);
    void onMultiRequestFailure(String error);
}
