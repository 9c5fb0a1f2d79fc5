package com.common.app.managers.interfaces;

/**
 * Base callback for events listener.
 */

public interface OnCompleteListener {
    /**
     * Result codes passed to onComplted, 200 for success and 100 for failure.
     */
    int RESULT_OK = 200;
    int RESULT_FAILED = 100;

    /**
     * Call when data received
     *
     * @param resultCode {@link #RESULT_OK}
     */
    void onComplted(int resultCode);

}
