package com.common.app.managers.interfaces;

import com.common.app.model.ProductModel;

import java.util.ArrayList;

/**
 * Functions to be called on query products data
 */

public interface ProductsQueryCallBack {
    /**
     * Call when products list received
     *
     * @param resultCode The status of the call.
     * @param products   The products received from call.
     */
    void onResponse(int resultCode, ArrayList<ProductModel> products);

    /**
     * Call when error received
     *
     * @param message The string description of the received error.
     */
    void onFailure(String message);
}
