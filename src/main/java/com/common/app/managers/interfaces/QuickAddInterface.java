package com.common.app.managers.interfaces;

import com.common.app.model.ProductModel;

/**
 * Quick add to cart button to adding the product to cart directly.
 */

public interface QuickAddInterface {

    /**
     * Call when quickAdd button clicked
     *
     * @param productModel The product directly added to cart.
     */
    void quickAddToCart(ProductModel productModel);
}
