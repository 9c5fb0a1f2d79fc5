/*
 * Reads one banner's image URL, tap action and image ratio from a raw map; absent keys leave
 * fields null or the ratio at 0.75.
 */
package com.common.app.block.model;

import com.common.app.utils.ObjectUtil;

import java.util.Map;

class BannerInfo {
    String mImagesUrl; // Image
    String mActionType; // Screen
    String mActionValue; // Screen Name
    double mImageSizeRatio =  0.75; // Image ratio

    static String mImagesUrlKey = "image_url";
    static String mActionTypeKey = "action_type";
    static String mActionValueKey = "action_value";
    static String mImageSizeRatioKey = "ratio";

    public BannerInfo(Map<String, Object> info){

        if(ObjectUtil.isNotNull(info.get(mImagesUrlKey)))
            mImagesUrl = (String) info.get(mImagesUrlKey);

        // Type and value are taken only as a pair; if either is missing, both stay null.
        if(!ObjectUtil.isAnyNull((info.get(mActionTypeKey)), info.get(mActionValueKey))){
            mActionType = (String) info.get(mActionTypeKey);
            mActionValue = (String) info.get(mActionValueKey);
        }

        if(info.get(mImageSizeRatioKey) != null){
            Object object = info.get(mImageSizeRatioKey);
            // Parsing through toString accepts a stored number or a numeric string: 0.5 and "0.5"
            // both give 0.5.
            mImageSizeRatio = Double.parseDouble(object.toString());
        }
    }
}
