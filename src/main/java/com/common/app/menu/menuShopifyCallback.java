/*
 * A callback that receives a map from collection-related keys to menu image values.
 */
package com.common.app.menu;

import java.util.HashMap;

public interface menuShopifyCallback  {
    void onShopifyMenuCollectionLoadResponse(HashMap<String,String> newCollectionMenuImageMap);
}
