/*
 * Listener receiving an action code on success or error text on failure.
 */
package com.common.app.block.callback;

public interface FirebaseCallBack {

    int RESULT_FAILED = 100;
    int RESULT_OK = 200;

    void onFirebaseResponse(int action);
    void onFirebaseFailure(String error);
}
