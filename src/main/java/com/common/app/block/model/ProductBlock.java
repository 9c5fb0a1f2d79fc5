/*
 * Describes a block featuring one product: the product ID and marketing title come from the block
 * info, while title, image and prices come from a product model attached later through
 * setProductInfo.
 */
package com.common.app.block.model;

import com.common.app.model.SingleProductModel;
import com.common.app.utils.ObjectUtil;

import java.math.BigDecimal;
import java.util.Map;

public class ProductBlock extends BasicBlock {

    String mProductId;
    String mProductMarketingTitle;
    static String mProductIdKey = "product_id";
    static String mProductMarketingTitleKey = "title";

    /**
     * Null until setProductInfo is called; meanwhile the product getters below return null or a
     * placeholder.
     */
    public SingleProductModel mSingleProductInfo;

    public ProductBlock( Map<String, Object> info) {
        super(info);
        mHeight = 360.0;
        mProductId = (String) mInfo.get(mProductIdKey);
        mProductMarketingTitle = (String) mInfo.get(mProductMarketingTitleKey);
    }

    public void setProductInfo(SingleProductModel singleProductModel) {
        this.mSingleProductInfo = singleProductModel;
    }

    public String getMarketingTitle() { return  mProductMarketingTitle; }

    public String getProductId() {
        return mProductId;
    }

    public String getProductTitle() {
        return ObjectUtil.isNotNull(mSingleProductInfo) ? mSingleProductInfo.getTitle() : null;
    }

    public String getImage(){
        // Takes the product's first image; before a model is set it returns a fixed placeholder
        // image URL.
        return ObjectUtil.isNotNull(mSingleProductInfo) ? mSingleProductInfo.getImages()[0] : "https://firebasestorage.googleapis.com/v0/b/sample-shop.example/o/common%2Fplaceholder%2Fno_image.png?alt=media&token=YOUR_STORAGE_TOKEN";
    }

    public BigDecimal getProductPrice() {
        // Prices come from the first variant only.
        return ObjectUtil.isNotNull(mSingleProductInfo) ? mSingleProductInfo.getVariants().get(0).getPrice() : null;
    }

    public BigDecimal getProductOldPrice() {
        return ObjectUtil.isNotNull(mSingleProductInfo) ? mSingleProductInfo.getVariants().get(0).getOldPrice() : null;
    }
}
