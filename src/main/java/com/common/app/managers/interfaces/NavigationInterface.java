package com.common.app.managers.interfaces;

/**
 * Available functions to be called on navigation events.
 */
public interface NavigationInterface {

    /**
     * Navigate to specific product
     *
     * @param productId The new selected product Id.
     */
    void navigateToProduct(String productId);

    /**
     * Navigate to specific collection
     *
     * @param collectionId The clicked collection Id.
     */
    void navigateToCollection(String collectionId);

    /**
     * Navigate to specific web page
     *
     * @param url The clicked page url
     */
    void navigateToWeb(String url);

}
