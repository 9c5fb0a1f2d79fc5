/*
 * Holds one collection banner's image URL, title and collection ID copied from a string map; a
 * missing key leaves its field null.
 */
package com.common.app.block.model;

import java.util.Map;

class CollectionBannerInfo {

    String mImagesUrl; // Image
    String mTitle; // Title
    String mCollectionId; // Collection Id
    static String mCollectionIdKey = "id";
    static String mImageUrlKey = "image_url";
    static String mTitleKey = "title";

    public  CollectionBannerInfo(Map<String, String> info){
        mImagesUrl = info.get(mImageUrlKey);
        mTitle = info.get(mTitleKey);
        mCollectionId = info.get(mCollectionIdKey);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImage() { return mImagesUrl;
    }
}
