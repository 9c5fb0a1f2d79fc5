/*
 * Wraps a single banner parsed from the block info and exposes its image URL, tap action and image
 * ratio, taking each from the entry at index 0.
 */
package com.common.app.block.model;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.common.app.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.Map;

public class CustomBannerBlock extends BasicBlock {

    ArrayList<BannerInfo> mBannerInfoList = new ArrayList<>();

    public CustomBannerBlock(Map<String, Object> blockInfo) {
        super(blockInfo);
        mHeight = 200.0;

        // With no info map the list stays empty and every getter below returns its fallback.
        if(mInfo != null){
            BannerInfo bannerInfo = new BannerInfo(mInfo);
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
            // Null unless the info map held both action_type and action_value.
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
     * Returns the parsed ratio, 0.75 unless the info set one, or 1.0 when no banner was built.
     */
    public double getBannerRatio() {
        if(ObjectUtil.isNotNull(mBannerInfoList) && ObjectUtil.isNotEmpty(mBannerInfoList)){
            return mBannerInfoList.get(0).mImageSizeRatio;
        }
        return 1.0;
    }
}
