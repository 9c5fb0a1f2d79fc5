/*
 * Holds a promo title and code read from the block info; the getters return an empty string in
 * place of a missing value.
 */
package com.common.app.block.model;

import com.common.app.utils.ObjectUtil;

import java.util.Map;

public class PromoCodeBlock extends BasicBlock {

    public String mPromoTitle;
    /**
     * Public, so direct reads bypass the getters' empty-string fallback.
     */
    public String mPromoCode;

    static String mPromoTitleKey = "promo_title";
    static String mPromoCodeKey = "promo_code";

    public PromoCodeBlock(Map<String, Object> info) {
        super(info);
        mHeight = 60.0;
        mPromoCode = (String) mInfo.get(mPromoCodeKey);
        mPromoTitle = (String) mInfo.get(mPromoTitleKey);
    }

    public String getPromoTitle() {
        return ObjectUtil.isNotNull(mPromoTitle) ? mPromoTitle : "";
    }

    public String getPromoCode() {
        return ObjectUtil.isNotNull(mPromoCode) ? mPromoCode : "";
    }
}
