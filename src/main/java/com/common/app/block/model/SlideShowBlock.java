package com.common.app.block.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A slideshow of image slides, each with its own action. With no info or no slide list the block
 * has no slides, and a missing ratio keeps the 0.75 default.
 */
public class SlideShowBlock extends BasicBlock {

    ArrayList<SlideShowBannerInfo> mSlideShowInfoList = new ArrayList<>();
    double mSlideShowRatio = 0.75;

    static String mSlideShowInfoKey = "slideshow_info";
    static String mSlideShowRatioKey = "ratio";

    public SlideShowBlock(Map<String, Object> blockInfo) {
        super(blockInfo);
        mHeight = 250.0;
        if (mInfo != null) {
            List<Map<String, String>> slideShowInfoList = (List<Map<String, String>>) mInfo.get(mSlideShowInfoKey);
            if (slideShowInfoList != null) {
                for (Map<String, String> slideInfo : slideShowInfoList) {
                    mSlideShowInfoList.add(new SlideShowBannerInfo(slideInfo));
                }
            }
            if (mInfo.get(mSlideShowRatioKey) != null)
                mSlideShowRatio = Double.parseDouble(mInfo.get(mSlideShowRatioKey).toString());
        }
    }

    public int getSlideShowCount() {
        return mSlideShowInfoList.size();
    }

    public String getSlideShowImage(int index) {
        return mSlideShowInfoList.get(index).mImageUrl;
    }

    /**
     * "" when the slide has no action.
     */
    public String getActionType(int index) {
        String actionType = mSlideShowInfoList.get(index).mActionType;
        return actionType == null ? "" : actionType;
    }

    public String getActionValue(int index) {
        return mSlideShowInfoList.get(index).mActionValue;
    }

    public double getSlideShowRatio() {
        return mSlideShowRatio;
    }
}
