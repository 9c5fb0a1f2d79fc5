/*
 * Holds a single product built from a Storefront.Product: its text fields, dates, online store
 * URL, tags, image URLs and a list of inner variant models, with no availability or paging fields.
 * The constructor flattens tags and image edges into arrays and builds one inner
 * ProductVariantModel per variant edge, passing the product ID. getPrice reads the first variant,
 * while the option filter and the ID lookup scan the variants in order. The inner variant class is
 * non-static and not serializable, so each variant keeps a reference to its enclosing product.
 */
package com.common.app.model;

import com.common.app.utils.ObjectUtil;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class SingleProductModel {

    private String[] mTags;
    private ArrayList<ProductVariantModel> mVariants;
    private ID mID;
    private String mTitle;
    private String mDescription;
    private String mOnlineStoreUrl;
    private DateTime mPublishedAt;
    private DateTime mUpdatedAt;
    private String[] mImages;
    private String mCollectionID;

    public SingleProductModel(Storefront.Product productModelObj){
        mTags = null;
        mVariants = new ArrayList<>();
        mOnlineStoreUrl = "";
        mID = productModelObj.getId();
        mTitle = productModelObj.getTitle();
        mDescription = productModelObj.getDescriptionHtml();
        mPublishedAt = productModelObj.getPublishedAt();
        mUpdatedAt = productModelObj.getUpdatedAt();

        List<String> tags = productModelObj.getTags();
        // When there is no tag list, mTags stays null rather than becoming an empty array.
        if(tags != null) {
            mTags = new String[productModelObj.getTags().size()];
            int counter = 0;
            for (String tag : productModelObj.getTags()) {
                mTags[counter] = tag;
                counter++;
            }
        }
        // Both the image connection and its edge list can be absent; mImages then stays null and
        // getImages falls back to its placeholder.
        if (productModelObj.getImages() != null && productModelObj.getImages().getEdges() != null) {
            int counter = 0;
            mImages = new String[productModelObj.getImages().getEdges().size()];
            for (Storefront.ImageEdge image : productModelObj.getImages().getEdges()) {
                mImages[counter] = image.getNode().getTransformedSrc();
                counter++;
            }
        }

        // Variants are read without a null check, so the query must include them; mID is assigned
        // above because convertToVariantModel reads it.
        List<Storefront.ProductVariantEdge> connection = productModelObj.getVariants().getEdges();
        for (Storefront.ProductVariantEdge edge : connection){
            mVariants.add(convertToVariantModel(edge));
        }
        mOnlineStoreUrl = productModelObj.getOnlineStoreUrl();
    }


    public ID getID() { return mID; }

    public String getTitle() { return mTitle; }

    public String getDescription() { return mDescription; }

    public DateTime getPublishedAt() { return mPublishedAt; }

    public DateTime getUpdatedAt() { return mUpdatedAt; }

    public String getOnlineStoreUrl() { return mOnlineStoreUrl; }

    /**
     * When ObjectUtil.isEmpty reports mImages as empty, returns a fresh one-element array with a
     * fixed placeholder image URL; otherwise it returns the stored array itself.
     */
    public String[] getImages() {
        return (ObjectUtil.isEmpty(mImages)) ? new String[] {"https://firebasestorage.googleapis.com/v0/b/example-store.appspot.com/o/common%2Fplaceholder%2Fno_image.png?alt=media&token=YOUR_STORAGE_TOKEN"} : mImages;
    }

    public String[] getTags() { return mTags; }

    public ArrayList<ProductVariantModel> getVariants() { return mVariants; }

    public boolean containsSelectedOption(String option, String optionValue){
        // An empty option name never matches, and an empty value matches every product, so an
        // unset filter lets everything through.
        if (option.isEmpty()){
            return false;
        } else if (optionValue.isEmpty()){
            return true;
        }
        boolean anyHasOption = false;
        for (ProductVariantModel var : mVariants){
            if (var.getSelectedOptions().containsKey(option)
                    && var.getSelectedOptions().containsValue(optionValue)){
                anyHasOption = true;
                break;
            }
        }
        return anyHasOption;
    }

    /**
     * The first variant's price stands for the product; it is null when there are no variants.
     */
    public BigDecimal getPrice(){
        if (mVariants == null || mVariants.size() == 0){
            return null;
        } else {
            return mVariants.get(0).getPrice();
        }
    }

    /**
     * Compares a freshly wrapped ID against each variant's ID; the first match is returned, and
     * null when none matches.
     */
    public ProductVariantModel getVariantByID(String variantID){
        ProductVariantModel var = null;
        for (ProductVariantModel v : mVariants){
            if (ID.equals(new ID(variantID), v.getID())){
                var = v; break;
            }
        }
        return var;
    }


    /**
     * Creating the inner class here binds each variant to this SingleProductModel instance.
     */
    private ProductVariantModel convertToVariantModel(Storefront.ProductVariantEdge edge){
        return new ProductVariantModel(edge, mID.toString());
    }

    /**
     * Both bounds are inclusive and no instance state is used. Example: between(10, 5, 10) is true
     * and between(4.9, 5, 10) is false.
     */
    public boolean between(double i, double minValueInclusive, double maxValueInclusive) {
        return (i >= minValueInclusive && i <= maxValueInclusive);
    }

    public class ProductVariantModel {

        private ID mID;
        private String mTitle;
        private BigDecimal mOldPrice;
        private BigDecimal mPrice;
        private String mSku;
        private Double mWeight;
        private String mWeightUnit;
        private boolean mAvailableForSale;
        private String mProductID;
        HashMap<String, String> mSelectedOptions;

        /**
         * Package-private, so only code in this package, namely convertToVariantModel, creates
         * variants; no image is kept.
         */
        ProductVariantModel(Storefront.ProductVariantEdge variantEdgeObj, String productID){
            mSelectedOptions = new HashMap<>();
            Storefront.ProductVariant variantModelObj;

            variantModelObj = variantEdgeObj.getNode();
            mID = variantModelObj.getId();
            mTitle = variantModelObj.getTitle();
            // The compare-at price becomes the old price only when it is strictly above the price.
            // Example: price 5 with compare-at 6 keeps 6; a compare-at of 5 leaves mOldPrice null.
            if(variantModelObj.getCompareAtPrice() != null
                    && (variantModelObj.getCompareAtPrice().compareTo(variantModelObj.getPrice()) > 0)){
                mOldPrice = variantModelObj.getCompareAtPrice();
                mPrice = variantModelObj.getPrice();
            } else {
                mOldPrice = null;
                mPrice = variantModelObj.getPrice();
            }
            mSku = variantModelObj.getSku();
            mWeight = variantModelObj.getWeight();
            // The weight unit is converted with toString without a null check, so the variant data
            // must include it.
            mWeightUnit = variantModelObj.getWeightUnit().toString();
            mAvailableForSale = variantModelObj.getAvailableForSale();
            mProductID = productID;
            for (Storefront.SelectedOption option : variantModelObj.getSelectedOptions()){
                mSelectedOptions.put(option.getName(), option.getValue());
            }
        }

        public ID getID() { return mID; }

        public String getTitle() { return mTitle; }

        public boolean isAvailableForSale() { return mAvailableForSale; }

        /**
         * Falls back to the old price when mPrice is null.
         */
        public BigDecimal getPrice() { return (mPrice == null) ? mOldPrice : mPrice; }

        public BigDecimal getOldPrice() { return mOldPrice; }

        public String getSku() { return mSku; }

        public Double getWeight() { return mWeight; }

        public String getWeightUnit() { return mWeightUnit; }

        public String getProductID() { return mProductID; }

        /**
         * Returns the live map, so edits by callers change this variant's options.
         */
        public HashMap<String, String> getSelectedOptions() { return mSelectedOptions; }
    }
}
