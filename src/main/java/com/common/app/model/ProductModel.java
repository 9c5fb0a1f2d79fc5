/*
 * Turns Storefront product responses into a serializable model that holds the product's text,
 * dates, availability, tags, image URLs and a list of variant models, plus paging data for
 * products read from a collection listing. Each constructor copies fields from a
 * Storefront.Product, flattens the tag list and image edges into plain arrays, and wraps each
 * variant edge in the nested ProductVariantModel, passing along the product ID string. The price
 * getters read the first variant, while the option filter and the ID lookup scan the variants in
 * list order. getTags and getVariants return the stored array and list themselves, so a caller's
 * changes show up in the model.
 */
package com.common.app.model;

import com.common.app.utils.ObjectUtil;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class ProductModel implements Serializable {

    private ID mID;
    private String mTitle;
    private String mDescription;
    private DateTime mPublishedAt;
    private DateTime mUpdatedAt;
    private Boolean mAvailableForSale;
    /**
     * Set only by the edge constructor; the other constructors leave it null.
     */
    private Boolean mHasNextProductPage;
    /**
     * Paging cursor: the first constructor takes it as an argument, the edge constructor reads it
     * from the edge, and the others leave it null.
     */
    private String mLastCursor;
    /**
     * Set only by the edge constructor; elsewhere it stays null.
     */
    private String mCollectionID;
    private String mOnlineStoreUrl;
    /**
     * Stays null when the product carries no image connection, which getImages covers with its
     * placeholder.
     */
    private String[] mImages;
    private String[] mTags;
    /**
     * Always allocated, even by the empty constructor, so the price getters and loops never see a
     * null list.
     */
    private ArrayList<ProductVariantModel> mVariants;

    /**
     * Builds the model from a product fetched together with a separately supplied cursor;
     * mCollectionID and mHasNextProductPage stay null.
     */
    public ProductModel(Storefront.Product productModel, String lastCursor){
        mTags = null;
        mVariants = new ArrayList<>();
        // The empty string is only a default; the product's own URL read at the end replaces it.
        mOnlineStoreUrl = "";
        mID = productModel.getId();
        mTitle = productModel.getTitle();
        mDescription = productModel.getDescriptionHtml();
        mPublishedAt = productModel.getPublishedAt();
        mUpdatedAt = productModel.getUpdatedAt();
        mAvailableForSale = productModel.getAvailableForSale();

        List<String> tags = productModel.getTags();
        // When Storefront returns no tag list, mTags stays null rather than becoming an empty
        // array, so getTags callers must handle null.
        if(tags != null) {
            mTags = new String[productModel.getTags().size()];
            int counter = 0;
            for (String tag : productModel.getTags()) {
                mTags[counter] = tag;
                counter++;
            }
        }
        // Both checks are needed because the image connection or its edge list can be absent;
        // mImages then stays null.
        if (productModel.getImages() != null && productModel.getImages().getEdges() != null) {
            int counter = 0;
            mImages = new String[productModel.getImages().getEdges().size()];
            for (Storefront.ImageEdge image : productModel.getImages().getEdges()) {
                mImages[counter] = image.getNode().getTransformedSrc();
                counter++;
            }
        }

        // The variant connection is read without a null check, so the query behind productModel
        // must include variants.
        List<Storefront.ProductVariantEdge> connection = productModel.getVariants().getEdges();
        for (Storefront.ProductVariantEdge edge : connection){
            // convertToVariantModel reads mID, so mID has to be assigned above before this loop
            // runs.
            mVariants.add(convertToVariantModel(edge));
        }
        mLastCursor = lastCursor;
        mOnlineStoreUrl = productModel.getOnlineStoreUrl();
    }

    /**
     * Same conversion as the cursor constructor, but mLastCursor, mCollectionID and
     * mHasNextProductPage all stay null.
     */
    public ProductModel(Storefront.Product productModel){
        mTags = null;
        mVariants = new ArrayList<>();
        mOnlineStoreUrl = "";
        mID = productModel.getId();
        mTitle = productModel.getTitle();
        mDescription = productModel.getDescriptionHtml();
        mPublishedAt = productModel.getPublishedAt();
        mUpdatedAt = productModel.getUpdatedAt();
        mAvailableForSale = productModel.getAvailableForSale();

        List<String> tags = productModel.getTags();
        if(tags != null) {
            mTags = new String[productModel.getTags().size()];
            int counter = 0;
            for (String tag : productModel.getTags()) {
                mTags[counter] = tag;
                counter++;
            }
        }
        if (productModel.getImages() != null && productModel.getImages().getEdges() != null) {
            int counter = 0;
            mImages = new String[productModel.getImages().getEdges().size()];
            for (Storefront.ImageEdge image : productModel.getImages().getEdges()) {
                mImages[counter] = image.getNode().getTransformedSrc();
                counter++;
            }
        }

        List<Storefront.ProductVariantEdge> connection = productModel.getVariants().getEdges();
        for (Storefront.ProductVariantEdge edge : connection){
            mVariants.add(convertToVariantModel(edge));
        }
        mOnlineStoreUrl = productModel.getOnlineStoreUrl();
    }

    /**
     * Builds the model from one edge of a collection's product connection. The cursor comes from
     * the edge itself, while the collection ID and the has-next-page flag are shared by every
     * product built from the same page.
     */
    public ProductModel(Storefront.ProductEdge productEdge, String collectionID, Boolean hasNextProductPage){
        mTags = null;
        mVariants = new ArrayList<>();
        mOnlineStoreUrl = "";
        Storefront.Product productModel = productEdge.getNode();
        mID = productModel.getId();
        mTitle = productModel.getTitle();
        mDescription = productModel.getDescriptionHtml();
        mPublishedAt = productModel.getPublishedAt();
        mUpdatedAt = productModel.getUpdatedAt();
        mHasNextProductPage = hasNextProductPage;
        mAvailableForSale = productModel.getAvailableForSale();

        List<String> tags = productModel.getTags();
        if(tags != null) {
            mTags = new String[productModel.getTags().size()];
            int counter = 0;
            for (String tag : productModel.getTags()) {
                mTags[counter] = tag;
                counter++;
            }
        }
        if (productModel.getImages() != null && productModel.getImages().getEdges() != null) {
            int counter = 0;
            mImages = new String[productModel.getImages().getEdges().size()];
            for (Storefront.ImageEdge image : productModel.getImages().getEdges()) {
                mImages[counter] = image.getNode().getTransformedSrc();
                counter++;
            }
        }

        List<Storefront.ProductVariantEdge> connection = productModel.getVariants().getEdges();
        for (Storefront.ProductVariantEdge edge : connection){
            mVariants.add(convertToVariantModel(edge));
        }
        mCollectionID = collectionID;
        // Each product keeps its own edge cursor, so the last product of a page holds the position
        // from which the next page can be requested.
        mLastCursor = productEdge.getCursor();
        mOnlineStoreUrl = productModel.getOnlineStoreUrl();
    }

    /**
     * Leaves every value field null. The variant list is empty, so getPrice and getOldPrice return
     * null.
     */
    public ProductModel(){
        mTags = null;
        mVariants = new ArrayList<>();
        mOnlineStoreUrl = "";
    }

    /**
     * Clears both timestamps; afterwards getPublishedAt and getUpdatedAt return null.
     */
    public void resetTimes(){
        mPublishedAt = null;
        mUpdatedAt = null;
    }

    public ID getID() { return mID; }

    public String getTitle() { return mTitle; }

    public String getDescription() { return mDescription; }

    public DateTime getPublishedAt() { return mPublishedAt; }

    public DateTime getUpdatedAt() { return mUpdatedAt; }

    /**
     * When ObjectUtil.isEmpty reports mImages as empty, returns a new one-element array holding a
     * fixed placeholder image URL; otherwise it returns the stored array itself.
     */
    public String[] getImages() {
        return (ObjectUtil.isEmpty(mImages)) ? new String[] {"https://firebasestorage.googleapis.com/v0/b/example-store.appspot.com/o/common%2Fplaceholder%2Fno_image.png?alt=media&token=YOUR_STORAGE_TOKEN"} : mImages;
    }

    /**
     * Returns the first image URL, or null when there are no images; unlike getImages it never
     * substitutes the placeholder.
     */
    public String getMainImage() {
        String image = null;

        if (ObjectUtil.isNotNull(mImages) && ObjectUtil.isNotEmpty(mImages)) {
            image = mImages[0];
        }

        return image;
    }

    public boolean getHasNextPage() { return mHasNextProductPage; }

    public String[] getTags() { return mTags; }

    public ArrayList<ProductVariantModel> getVariants() { return mVariants; }

    public String getCollectionID() { return mCollectionID; }

    /**
     * An empty option never matches, and an empty value matches any product, so an unset filter
     * lets everything through. Otherwise some variant must hold the value under that option.
     */
    public boolean containsSelectedOption(String option, String optionValue){
        if (option.isEmpty()){
            return false;
        } else if (optionValue.isEmpty()){
            return true;
        }
        boolean anyHasOption = false;
        for (ProductVariantModel var : mVariants){
            // Calling equals on optionValue turns a variant that lacks the option into a plain
            // false, because the map lookup gives null. Example: ("Size", "M") matches a variant
            // whose map holds Size=M, but not one holding only Color=M.
            if (optionValue.equals(var.getSelectableOptions().get(option))){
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
     * Null either when there are no variants or when the first variant's compare-at price was not
     * above its price.
     */
    public BigDecimal getOldPrice(){
        if (mVariants == null || mVariants.size() == 0){
            return null;
        } else {
            return mVariants.get(0).getOldPrice();
        }
    }

    /**
     * Expects at least one variant. Example: price 8.00 with old price 10.00 gives "8.00 10.00";
     * with no old price it gives "8.00".
     */
    public String getPriceText(){
        if(ObjectUtil.isNotNull(mVariants.get(0).getOldPrice())) {
            return mVariants.get(0).getPrice().toString() + " " +  mVariants.get(0).getOldPrice().toString();
        } else {
            return mVariants.get(0).getPrice().toString();
        }
    }

    /**
     * Wraps the string in an ID and compares it with each variant's ID; the first match wins, and
     * null means no variant matched.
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

    public String getLastCursor(){
        return mLastCursor;
    }

    public String hasNextPage(){
        return mLastCursor;
    }

    public String getOnlineStoreUrl() { return mOnlineStoreUrl; }

    public boolean isAvailableForSale() { return mAvailableForSale; }

    /**
     * Passes the product ID as a string, so every variant records which product it came from.
     */
    private ProductVariantModel convertToVariantModel(Storefront.ProductVariantEdge edge){
        return new ProductVariantModel(edge, mID.toString());
    }

    /**
     * Both bounds are inclusive and no instance state is used. Example: between(5, 5, 10) is true
     * and between(10.5, 5, 10) is false.
     */
    public boolean between(double i, double minValueInclusive, double maxValueInclusive) {
        return (i >= minValueInclusive && i <= maxValueInclusive);
    }

    /**
     * Static and serializable, so variants can be stored or passed along with their ProductModel
     * without an outer reference.
     */
    public static class ProductVariantModel implements Serializable {

        private ID mID;
        private String mTitle;
        private BigDecimal mOldPrice;
        private BigDecimal mPrice;
        private String mSku;
        private Double mWeight;
        private String mWeightUnit;
        private boolean mAvailableForSale;
        private String mProductID;
        private String mProductTitle;
        private String mImage;
        /**
         * Maps each option name to the value this variant has for it; if a name repeats, the later
         * value overwrites the earlier one.
         */
        HashMap<String, String> mSelectabledOptions = new HashMap<>();

        /**
         * Used by ProductModel's constructors through convertToVariantModel; mProductTitle stays
         * null on this path.
         */
        ProductVariantModel(Storefront.ProductVariantEdge edge, String productID){
            Storefront.ProductVariant variantModel;

            variantModel = edge.getNode();
            mID = variantModel.getId();
            mTitle = variantModel.getTitle();
            // The compare-at price is kept as the old price only when it is strictly higher.
            // Example: price 8 with compare-at 10 keeps 10; compare-at 8 or 7 leaves mOldPrice
            // null. BigDecimal.compareTo ignores scale, so 8.0 and 8.00 count as equal.
            if(variantModel.getCompareAtPrice() != null
                    && (variantModel.getCompareAtPrice().compareTo(variantModel.getPrice()) > 0)){
                mOldPrice = variantModel.getCompareAtPrice();
                mPrice = variantModel.getPrice();
            } else {
                mOldPrice = null;
                mPrice = variantModel.getPrice();
            }
            mSku = variantModel.getSku();
            mWeight = variantModel.getWeight();
            // The weight unit is converted with toString without a null check, so the variant data
            // must include it.
            mWeightUnit = variantModel.getWeightUnit().toString();
            mAvailableForSale = variantModel.getAvailableForSale();
            // The image is optional; mImage stays null when the variant has none.
            if(ObjectUtil.isNotNull(variantModel.getImage()))
                mImage = variantModel.getImage().getTransformedSrc();
            mProductID = productID;
            for (Storefront.SelectedOption option : variantModel.getSelectedOptions()){
                mSelectabledOptions.put(option.getName(), option.getValue());
            }
        }

        /**
         * Public entry for building a variant from a bare Storefront.ProductVariant, recording
         * both the product ID and the product title.
         */
        public ProductVariantModel(String productID, String productTitle, Storefront.ProductVariant variantModel) {

            mID = variantModel.getId();
            mTitle = variantModel.getTitle();
            if(variantModel.getCompareAtPrice() != null
                    && (variantModel.getCompareAtPrice().compareTo(variantModel.getPrice()) > 0)){
                mOldPrice = variantModel.getCompareAtPrice();
                mPrice = variantModel.getPrice();
            } else {
                mOldPrice = null;
                mPrice = variantModel.getPrice();
            }
            mSku = variantModel.getSku();
            mWeight = variantModel.getWeight();
            mWeightUnit = variantModel.getWeightUnit().toString();
            mAvailableForSale = variantModel.getAvailableForSale();
            if(ObjectUtil.isNotNull(variantModel.getImage()))
                mImage = variantModel.getImage().getTransformedSrc();
            mProductID = productID;
            mProductTitle = productTitle;
            for (Storefront.SelectedOption option : variantModel.getSelectedOptions()){
                mSelectabledOptions.put(option.getName(), option.getValue());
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

        public String getProductTitle() { return mProductTitle; }

        /**
         * Returns the live map, so edits by callers change this variant's options.
         */
        public HashMap<String, String> getSelectableOptions() { return mSelectabledOptions; }

        public String getImage() { return mImage; }

    }

}
