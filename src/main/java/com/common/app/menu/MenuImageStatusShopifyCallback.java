/*
 * Reports whether fetched menu collection images changed the shared image cache.
 */
package com.common.app.menu;

public interface MenuImageStatusShopifyCallback {
    void onCombinedMenuCollectionImagesDataChanged(boolean isChanged);
}
