package com.common.app.managers.interfaces;

import com.shopify.buy3.Storefront;

import java.util.ArrayList;

/**
 * Functions to be called on query products data
 */

public interface ProductVariantQueryCallBack {
    /**
     * Call when variants received.
     *
     * @param productVariants list with all received product variants.
     */
    void onResponse(ArrayList<Storefront.ProductVariant> productVariants);
}
