/*
 * Wraps a single countdown banner parsed from the block info and exposes its image, tap action,
 * ratio, event title, start and end dates, and the started, expired and image flags computed at
 * parse time. Every value comes from the entry at index 0.
 */
package com.common.app.block.model;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.common.app.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class CountDownBannerBlock extends BasicBlock {

    ArrayList<CountDownBannerInfo> mBannerInfoList = new ArrayList<>();

    public CountDownBannerBlock(Map<String, Object> blockInfo) {
        super(blockInfo);
        mHeight = 200.0;
        // Without an info map no entry is added, and the guarded getters then return null or 1.0.
        if(mInfo != null){
            CountDownBannerInfo bannerInfo = new CountDownBannerInfo(mInfo);
            mBannerInfoList.add(bannerInfo);
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int width = metrics.widthPixels;
        }
    }

    public String getBannerImage() {
        if(ObjectUtil.isNotNull(mBannerInfoList) && ObjectUtil.isNotEmpty(mBannerInfoList)){
            return mBannerInfoList.get(0).mImagesUrl;
        }
        return null;
    }

    public String getActionValue() {
        if(ObjectUtil.isNotNull(mBannerInfoList) && ObjectUtil.isNotEmpty(mBannerInfoList)){
            return mBannerInfoList.get(0).mActionValue;
        }
        return null;
    }

        public String getActionType() {
        if(ObjectUtil.isNotNull(mBannerInfoList) && ObjectUtil.isNotEmpty(mBannerInfoList)){
            return mBannerInfoList.get(0).mActionType;
        }
        return null;
    }

    /**
     * Cases: no entry gives 1.0, an entry with an image gives its ratio (0.75 unless set), and an
     * entry without image_url gives 0.0.
     */
    public double getBannerRatio() {
        if(ObjectUtil.isNotNull(mBannerInfoList) && ObjectUtil.isNotEmpty(mBannerInfoList)){
            if(hasImage())
                return mBannerInfoList.get(0).mImageSizeRatio;
            else
                return  0.0;
        }
        return 1.0;
    }

    /**
     * This, isStarted and hasImage read index 0 unguarded, so they need a banner built from a
     * non-null info map; the flag reflects the clock at construction, not now.
     */
    public boolean isExpired() {
        return mBannerInfoList.get(0).expired;
    }

    public boolean isStarted() {
        return mBannerInfoList.get(0).started;
    }
    public boolean hasImage() {
        return mBannerInfoList.get(0).hasImage;
    }

    public String getEventTitle() {
        if(ObjectUtil.isNotNull(mBannerInfoList) && ObjectUtil.isNotEmpty(mBannerInfoList)){
            return mBannerInfoList.get(0).mEventTitle;
        }
        return null;
    }

    /**
     * Null when event_finish was absent.
     */
    public Date getEventEndDate() {
        if(ObjectUtil.isNotNull(mBannerInfoList) && ObjectUtil.isNotEmpty(mBannerInfoList)){
            return mBannerInfoList.get(0).mEventFinish;
        }
        return null;
    }

    public Date getEventStartDate() {
        if(ObjectUtil.isNotNull(mBannerInfoList) && ObjectUtil.isNotEmpty(mBannerInfoList)){
            return mBannerInfoList.get(0).mEventStart;
        }
        return null;
    }
}
