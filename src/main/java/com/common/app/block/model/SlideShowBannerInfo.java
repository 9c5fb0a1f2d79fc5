/*
 * Holds one slideshow banner's image URL and tap action from a string map; the action type and
 * value are set only when both keys are present, otherwise both stay null.
 */
package com.common.app.block.model;

import com.common.app.utils.ObjectUtil;

import java.util.Map;

class SlideShowBannerInfo {
    String mImageUrl; // Image Url
    String mActionType; // Screen
    String mActionValue; // Screen Name

    static String mImageUrlKey = "image_url";
    static String mActionTypeKey = "action_type";
    static String mActionValueKey = "action_value";

    public SlideShowBannerInfo(Map<String, String> info){

        if(ObjectUtil.isNotNull(info.get(mImageUrlKey)))
            mImageUrl = info.get(mImageUrlKey);

        if(!ObjectUtil.isAnyNull((info.get(mActionTypeKey)), info.get(mActionValueKey))){
            mActionType = info.get(mActionTypeKey);
            mActionValue = info.get(mActionValueKey);
        }
    }
}
