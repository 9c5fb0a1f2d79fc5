/*
 * Caches menu image URLs per collection id in one shared instance and fills gaps by asking
 * DataManager for the collections themselves. RootMenuActivity passes the ids that still lack an
 * image to gatherCollectionImageForMenu, which removes duplicates, wraps them as ID values and,
 * when any remain, merges the returned id-to-URL map into the cache before reporting through
 * MenuImageStatusShopifyCallback. RootMenuAdapter then reads the cache while binding rows.
 */
package com.common.app.menu;

import android.util.Log;

import com.common.app.managers.DataManager;
import com.common.app.utils.ObjectUtil;
import com.shopify.graphql.support.ID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class MenuCollectionManager {

    private static final MenuCollectionManager INSTANCE = new MenuCollectionManager();
    /**
     * Maps a collection id to its image URL; a lookup for an id with no entry returns null.
     */
    HashMap<String, String> customCollectionImagePerId = new HashMap<>();


    public static MenuCollectionManager getInstance() {
        return INSTANCE;
    }
    /**
     * Keeps the first non-null URL stored for an id, so after ("a", "x") a later call with ("a",
     * "y") leaves "x" in place.
     */
    void handleOptimalMenuImages(String collectionId, String imgUrl) {
        if (ObjectUtil.isNotNull(customCollectionImagePerId.get(collectionId)))
            return;
        else {
            customCollectionImagePerId.put(collectionId, imgUrl);
        }
    }

    /**
     * Unlike handleOptimalMenuImages, putAll replaces any URL already cached for the same id.
     */
    public void makeCombinedMenuImages(HashMap<String, String> result) {

        customCollectionImagePerId.putAll(result);
    }


    public String getOptimalMenuImageForCollectionId(String collectionId) {
        String imageUrl = customCollectionImagePerId.get(collectionId);
        return imageUrl;
    }

    /**
     * The caller's list is deduplicated in place. An empty list reports false at once without a
     * request; otherwise true is reported only after a non-empty result has been merged, and false
     * for an empty result.
     */
    public void gatherCollectionImageForMenu(ArrayList<String> collectionIdList, MenuImageStatusShopifyCallback menuImageStatusShopifyCallback) {
        collectionIdList = makeUniqueArray(collectionIdList);

        ArrayList<ID> collectionIds = makeIDArrayFromStringArray(collectionIdList);
        Log.d("[OPTIMAL MENU]", "실제 collection가져오는 수 " + collectionIds.size());

        if(collectionIds.size()>0){
            DataManager.getInstance().getCollectionProductForMenu(collectionIds, new menuShopifyCallback() {
                @Override
                public void onShopifyMenuCollectionLoadResponse(HashMap<String, String> result) {
                    if (result.size() > 0) {
                        makeCombinedMenuImages(result);
                        menuImageStatusShopifyCallback.onCombinedMenuCollectionImagesDataChanged(true);
                    } else {
                        menuImageStatusShopifyCallback.onCombinedMenuCollectionImagesDataChanged(false);

                    }

                }
            });
        }else
            menuImageStatusShopifyCallback.onCombinedMenuCollectionImagesDataChanged(false);

    }

    public  ArrayList<ID> makeIDArrayFromStringArray(ArrayList<String> collectionIdList){
        ArrayList<ID> collectionIds = new ArrayList<>();

        for (String id : collectionIdList)
            collectionIds.add(new ID(id));
        return collectionIds;
    }

    /**
     * Removes duplicates in place while keeping first-occurrence order, so [a, b, a, c] becomes
     * [a, b, c]; the same list object is returned.
     */
    public  <T> ArrayList<T> makeUniqueArray(ArrayList<T> list){
        Set<T> setItems = new LinkedHashSet<>(list);
        list.clear();
        list.addAll(setItems);
        return list;

    }
}
