/*
 * Parses one countdown banner from a raw map: image URL and ratio, a paired tap action, an event
 * title, and start and finish timestamps that are compared once with the current time to set the
 * started and expired flags. Absent keys keep the defaults: not expired, started, and an image
 * unless image_url is missing.
 */
package com.common.app.block.model;

import com.common.app.utils.ObjectUtil;
import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.Map;

class CountDownBannerInfo {
    String mImagesUrl; // Image
    String mActionType; // Screen
    String mActionValue; // Screen Name
    String mEventTitle;
    Date mEventFinish;
    Date mEventStart;
    double mImageSizeRatio = 0.75; // Image ratio
    boolean expired = false; // Event Finish
    boolean started = true; // Event Start
    boolean hasImage = true;
    static String mImagesUrlKey = "image_url";
    static String mActionTypeKey = "action_type";
    static String mActionValueKey = "action_value";
    static String mEventTitleKey = "event_title";
    static String mEventFinishKey = "event_finish";
    static String mEventStartKey = "event_start";
    static String mImageSizeRatioKey = "ratio";

    public CountDownBannerInfo(Map<String, Object> info){

        if(ObjectUtil.isNotNull(info.get(mImagesUrlKey)))
            mImagesUrl = (String) info.get(mImagesUrlKey);
        else
            hasImage = false;

        // Both action values must be present; otherwise both stay null.
        if(!ObjectUtil.isAnyNull((info.get(mActionTypeKey)), info.get(mActionValueKey))){
            mActionType = (String) info.get(mActionTypeKey);
            mActionValue = (String) info.get(mActionValueKey);
        }

        if(info.get(mImageSizeRatioKey) != null){
            Object object = info.get(mImageSizeRatioKey);
            mImageSizeRatio = Double.parseDouble(object.toString());
        }
        if(info.get(mImageSizeRatioKey) != null){
            Object object = info.get(mImageSizeRatioKey);
            mImageSizeRatio = Double.parseDouble(object.toString());
        }
        if(info.get(mEventTitleKey) != null){
            Object object = info.get(mEventTitleKey);
            mEventTitle = object.toString();
        }
        if(info.get(mEventFinishKey) != null){
            // The value must be a Firebase Timestamp for this cast.
            mEventFinish = ((Timestamp) info.get(mEventFinishKey)).toDate();
            Date today = new Date();

            // Example: a finish one hour ahead gives diff 3,600,000 ms, so expired is false; a
            // finish at or before now marks it expired.
            long diff = mEventFinish.getTime() - today.getTime();
            if(diff > 0)
                expired = false;
            else
                expired = true;
        }

        if(info.get(mEventStartKey) != null){
            mEventStart = ((Timestamp) info.get(mEventStartKey)).toDate();
            Date today = new Date();

            // A start still in the future leaves started false; the flag is never recomputed, so
            // an object kept past the start time still reports false.
            long diff = mEventStart.getTime() - today.getTime();
            if(diff > 0)
                started = false;
            else
                started = true;
        }
    }
}
