package com.common.app.managers.interfaces;

/**
 * Base callback interface.
 *
 */
public interface BaseCallback {

    /**
     * Result codes passed to onResponse: 200 marks success and 100 failure, the same values the
     * other callback interfaces use.
     */
    public static final int RESULT_OK = 200;
    public static final int RESULT_FAILED = 100;

    /**
     * Call on success
     *
     * @param resultCode {@link #RESULT_OK}
     */
    void onResponse(int resultCode);

    /**
     * Call when query finished with error
     *
     * @param message The message received from error.
     */
    void onFailure(String message);
}
