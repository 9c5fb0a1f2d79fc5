package com.common.app.managers.interfaces;

import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;

/**
 * Functions to be called on graph mutation responses
 */

public interface GraphMutationCallBack {
    /**
     * Status codes with the same values as BaseCallback, 200 for success and 100 for failure.
     */
    int RESULT_OK = 200;
    int RESULT_FAILED = 100;

    /**
     * Return the status of the query on success
     *
     * @param response The storefront mutation returned from graph response.
     */
    void onResponse(GraphResponse<Storefront.Mutation> response);

    /**
     * Return when query finished with error
     *
     * @param error The error received from graph call.
     */
    void onFailure(GraphError error);
}
