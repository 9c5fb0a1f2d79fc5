/*
 * Sends shop analytics events to Firebase Analytics and, when the Facebook integration is enabled,
 * to the Facebook app events logger. It is one shared instance: getInstance stores the application
 * context and rebuilds the loggers on every call, so it must be obtained through getInstance
 * before logging. The model-based entry points check the global analytics switch, skip null
 * models, catch exceptions and pass plain values on to the string-based wrappers. The wrappers
 * decode base64 ids to their last URI path segment, tag each Firebase bundle with the shop domain,
 * and call the loggers directly, without the switch or an exception guard.
 */
package com.common.app.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.common.app.Integrations.IntegrationUtil;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.managers.GraphClientManager;
import com.common.app.model.CollectionModel;
import com.common.app.model.ProductModel;
import com.crashlytics.android.answers.Answers;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;

public class AnalyticsUtil {

    // Singleton
    private static AnalyticsUtil mInstance;
    /**
     * This is the application context from the latest getInstance call, and the integration checks
     * below read it.
     */
    private Context mContext;


    // service interface
    private FirebaseAnalytics mFirebaseAnalytics;
    private Answers mAnswersAnalytics;
    /**
     * This stays null unless the Facebook integration was supported at a getInstance call, and
     * every use below checks that flag again first.
     */
    private AppEventsLogger mFacebookAnalytics;


    // Service Parameter
    private String shopIdKey = "shop_url";
    private String platformKey = "platform";
    private String platformValue = "android";
    private String categoryName = "category_id";
    private String variantIdKey = "variant_id";
    private String variantTitleKey = "variant_title";



    // service event name
    private String userType = "user_type";
    /**
     * The user_type property is set to this value once an order is logged.
     */
    private String paidUser = "paid";


    // service parameter
    private String contentType = "product";


    /**
     * The constructor is private so that instances come only from getInstance.
     */
    private AnalyticsUtil() {
        super();
    }

    // Singleton
    public static AnalyticsUtil getInstance(final Context context) {
        // The instance is created on the first call and kept for the life of the process.
        if (mInstance == null) {
            mInstance = new AnalyticsUtil();
        }

        // Every getInstance call replaces the context and rebuilds the loggers, so the most recent
        // caller's application context is the one used afterwards.
        mInstance.setContext(context);
        // This must run after setContext, because setAnalytics reads mContext for the Facebook
        // integration check.
        mInstance.setAnalytics(context);

        return mInstance;
    }

    private void setAnalytics(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mAnswersAnalytics = Answers.getInstance();
        // When the integration is off, a logger left from an earlier call is kept rather than
        // cleared.
        if (IntegrationUtil.getInstance(mContext).isSupportFacebookAppIntegration()) {
            mFacebookAnalytics = AppEventsLogger.newLogger(context);
        }
    }

    private void setContext(final Context context) {
        // The application context, so the static instance keeps no screen alive.
        mContext = context.getApplicationContext();
    }


    /**
     * Each model-based entry point returns silently when analytics is switched off or the model is
     * null, and prints any exception from reading the model or logging instead of rethrowing it.
     */
    public void logWishedItemEvent(ProductModel product){
        if ( ! DataManagerHelper.getInstance().isAnalyticsSupported()) {
            return;
        }


        try{
            if(ObjectUtil.isNull(product)){
                return;
            }

            // The product id is turned into a string here and decoded to its short form in the
            // wrapper.
            this.logWishedItemEvent(product.getID().toString(), product.getTitle(), product.getPrice());


        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void logViewedItemEvent(ProductModel product){

        if ( ! DataManagerHelper.getInstance().isAnalyticsSupported()) {
            return;
        }

        try{

            if(ObjectUtil.isNull(product)){
                return;
            }

            this.logViewedItemEvent(product.getID().toString(), product.getTitle(), product.getPrice());


        } catch(Exception e){
            e.printStackTrace();
        }


    }

    public void logViewedItemListEvent(CollectionModel collection){

        if ( ! DataManagerHelper.getInstance().isAnalyticsSupported()) {
            return;
        }


        try{
            if(ObjectUtil.isNull(collection)){
                return;
            }

            this.logViewedItemListEvent(collection.getID().toString(), collection.getTitle());

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the product is null-checked; a null variant throws inside the try and is just printed,
     * so no event is sent.
     */
    public void logAddToCartEvent(ProductModel product, ProductModel.ProductVariantModel productVariant, int quantity){

        if ( ! DataManagerHelper.getInstance().isAnalyticsSupported()) {
            return;
        }

        try{
            if(ObjectUtil.isNull(product)){
                return;
            }

            // The wrapper takes the item name first and then the id, the reverse of the other
            // wrappers.
            this.logAddToCartEvent(
                    product.getTitle(),
                    product.getID().toString(),
                    productVariant.getPrice(),
                    quantity,
                    productVariant.getID().toString(),
                    productVariant.getTitle());

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The title and id arrive as plain strings, so only the variant is checked.
     */
    public void logRemoveItemOnCartEvent(String title,String Id, ProductModel.ProductVariantModel productVariant, int quantity){

        if ( ! DataManagerHelper.getInstance().isAnalyticsSupported()) {
            return;
        }

        try{
            if(ObjectUtil.isNull(productVariant)){
                return;
            }

            this.logRemoveItemOnCartEvent(
                    title,
                    Id,
                    productVariant.getPrice(),
                    quantity,
                    productVariant.getID().toString(),
                    productVariant.getTitle());
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void logChangeItemOnCartEvent(String title,String Id, ProductModel.ProductVariantModel productVariant, int quantity){

        if ( ! DataManagerHelper.getInstance().isAnalyticsSupported()) {
            return;
        }

        try{
            if(ObjectUtil.isNull(productVariant)){
                return;
            }

            // A quantity change goes through the add-to-cart wrapper, so both loggers record it as
            // an add to cart with the given quantity.
            this.logAddToCartEvent(
                    title,
                    Id,
                    productVariant.getPrice(),
                    quantity,
                    productVariant.getID().toString(),
                    productVariant.getTitle());
        }catch(Exception e){
            e.printStackTrace();
        }


    }

    public void logSearch(String query){

        if ( ! DataManagerHelper.getInstance().isAnalyticsSupported()) {
            return;
        }

        try{
            // Empty queries are dropped before any event is built.
            if(ObjectUtil.isEmpty(query)){
                return;
            }

            this.logSearchEvent(query);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /*=========================================================================
        Analytics Wrapper

        This Do Track Analytics ..
    ==========================================================================*/
    public void logViewedItemEvent(String itemId, String itemTitle, BigDecimal itemPrice){

        // Adapter
        String itemCurrency = DataManager.getInstance().getShopCurrency();
        // The currency and decoded id are shared by the Firebase and Facebook payloads.
        String realItemId = getShopifyProductIDFromGraphQLID(itemId);

//Firebase
        Bundle itemAnalytics = new Bundle();
        itemAnalytics.putString(shopIdKey, GraphClientManager.SHOP_DOMAIN);
        itemAnalytics.putString(platformKey, platformValue);
        itemAnalytics.putString(FirebaseAnalytics.Param.ITEM_ID, realItemId);
        itemAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, itemTitle);
        itemAnalytics.putString(FirebaseAnalytics.Param.CURRENCY, itemCurrency);
        // doubleValue sends the nearest double, so 19.99 goes as that double; a null price throws
        // here, since the wrapper has no guard.
        itemAnalytics.putDouble(FirebaseAnalytics.Param.PRICE, itemPrice.doubleValue());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, itemAnalytics);

// Facebook
        boolean isSupportFacebook = IntegrationUtil.getInstance(mContext).isSupportFacebookAppIntegration();
        if(isSupportFacebook){
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, realItemId);
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY , itemCurrency);
            // The price goes as the Facebook event's value to sum, with the content id and
            // currency as parameters.
            mFacebookAnalytics.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, itemPrice.doubleValue(), params);
        }
    }

    /**
     * Collections get only a Firebase event, and their id is decoded with the same helper as
     * products.
     */
    public void logViewedItemListEvent(String collectionId, String collectionTitle){
        // Adapter
        String realcollectionId = getShopifyProductIDFromGraphQLID(collectionId);

        // Firebase
        Bundle itemListAnalytics = new Bundle();
        itemListAnalytics.putString(shopIdKey, GraphClientManager.SHOP_DOMAIN);
        itemListAnalytics.putString(platformKey, platformValue);
        itemListAnalytics.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, realcollectionId);
        // The decoded id goes under the standard item category param, while the title goes under
        // the custom category_id key.
        itemListAnalytics.putString(categoryName, collectionTitle);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, itemListAnalytics);
    }

    public void logSearchEvent(String query){

        // Firebase
        Bundle searchAnalytics = new Bundle();
        searchAnalytics.putString(shopIdKey, GraphClientManager.SHOP_DOMAIN);
        searchAnalytics.putString(platformKey, platformValue);
        searchAnalytics.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, searchAnalytics);

        boolean isSupportFacebook = IntegrationUtil.getInstance(mContext).isSupportFacebookAppIntegration();
        if(isSupportFacebook){
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
            params.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, query);
            mFacebookAnalytics.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, params);
        }

    }

    /**
     * Variant ids are decoded the same way and sent, along with the variant title, under custom
     * keys.
     */
    public void logAddToCartEvent(String itemName, String itemId, BigDecimal itemPrice, int quantity, String variantId, String variantTitle){

        // Adapter
        String itemCurrency = DataManager.getInstance().getShopCurrency();
        String realItemId = getShopifyProductIDFromGraphQLID(itemId);
        String realVariantId = getShopifyProductIDFromGraphQLID(variantId);


        // Firebase
        Bundle cartAnalytics = new Bundle();
        cartAnalytics.putString(shopIdKey, GraphClientManager.SHOP_DOMAIN);
        cartAnalytics.putString(platformKey, platformValue);
        cartAnalytics.putString(FirebaseAnalytics.Param.ITEM_ID, realItemId);
        cartAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        cartAnalytics.putString(FirebaseAnalytics.Param.CURRENCY, itemCurrency);
        cartAnalytics.putDouble(FirebaseAnalytics.Param.PRICE, itemPrice.doubleValue());
        cartAnalytics.putInt(FirebaseAnalytics.Param.QUANTITY, quantity);
        cartAnalytics.putString(variantIdKey,realVariantId);
        cartAnalytics.putString(variantTitleKey,variantTitle);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, cartAnalytics);


        boolean isSupportFacebook = IntegrationUtil.getInstance(mContext).isSupportFacebookAppIntegration();
        if(isSupportFacebook){
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, realItemId);
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY , itemCurrency);
            mFacebookAnalytics.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, itemPrice.doubleValue(), params);
        }
    }

    /**
     * Builds the same payload as add to cart but sends it only to Firebase.
     */
    public void logRemoveItemOnCartEvent(String itemName, String itemId, BigDecimal itemPrice, int quantity, String variantId, String variantTitle){
        // Adapter
        String itemCurrency = DataManager.getInstance().getShopCurrency();
        String realItemId = getShopifyProductIDFromGraphQLID(itemId);
        String realVariantId = getShopifyProductIDFromGraphQLID(variantId);


        // Firebase
        Bundle cartAnalytics = new Bundle();
        cartAnalytics.putString(shopIdKey, GraphClientManager.SHOP_DOMAIN);
        cartAnalytics.putString(platformKey, platformValue);
        cartAnalytics.putString(FirebaseAnalytics.Param.ITEM_ID, realItemId);
        cartAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        cartAnalytics.putString(FirebaseAnalytics.Param.CURRENCY, itemCurrency);
        cartAnalytics.putDouble(FirebaseAnalytics.Param.PRICE, itemPrice.doubleValue());
        cartAnalytics.putInt(FirebaseAnalytics.Param.QUANTITY, quantity);
        cartAnalytics.putString(variantIdKey,realVariantId);
        cartAnalytics.putString(variantTitleKey,variantTitle);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, cartAnalytics);
    }

    public void logOrdered(){
        Bundle orderAnalytics = new Bundle();
        orderAnalytics.putString(shopIdKey, GraphClientManager.SHOP_DOMAIN);
        orderAnalytics.putString(platformKey, platformValue);
        // A custom purchase event carries only the shop and platform, and then the user property
        // marks this user as paid for later events.
        mFirebaseAnalytics.logEvent("ecommerce_purchase", orderAnalytics);
        mFirebaseAnalytics.setUserProperty(userType,paidUser);

        DataManager.getInstance().getShopCurrency();
        IntegrationUtil.getInstance(mContext).isSupportFacebookAppIntegration();
    }

    public String getShopifyProductIDFromGraphQLID(String productId) {
        try {
            byte[] data = Base64.decode(productId, Base64.DEFAULT);
            productId = Uri.parse(new String(data)).getLastPathSegment();
        } catch (Exception ignore) {
            // Do nothing
        }
        return productId;
    }

    /**
     * Same shape as the viewed-item event, but logged as an add to wishlist in both loggers.
     */
    public void logWishedItemEvent(String itemId, String itemTitle, BigDecimal price) {

        // Adapter
        String currency = DataManager.getInstance().getShopCurrency();
        String realItemId = getShopifyProductIDFromGraphQLID(itemId);

        // Firebase
        Bundle wishlistAnalytics = new Bundle();
        wishlistAnalytics.putString(shopIdKey, GraphClientManager.SHOP_DOMAIN);
        wishlistAnalytics.putString(platformKey, platformValue);
        wishlistAnalytics.putString(FirebaseAnalytics.Param.ITEM_ID, realItemId);
        wishlistAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, itemTitle);
        wishlistAnalytics.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        wishlistAnalytics.putDouble(FirebaseAnalytics.Param.PRICE, price.doubleValue());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, wishlistAnalytics);


        // Facebook
        boolean isSupportFacebook = IntegrationUtil.getInstance(mContext).isSupportFacebookAppIntegration();
        if(isSupportFacebook){

            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, realItemId);
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY , currency);
            mFacebookAnalytics.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, price.doubleValue(), params);
        }

    }

    public void logApiDeprecation(String actionType, int actionValue) {
        Bundle limitAnalytics = new Bundle();
        limitAnalytics.putString(shopIdKey, GraphClientManager.SHOP_DOMAIN);
        limitAnalytics.putString("action_type", actionType);
        // The int is sent as a string, so 251 is logged as "251".
        limitAnalytics.putString("action_value", actionValue + "");
        mFirebaseAnalytics.logEvent("limit_monitoring", limitAnalytics);
        Log.d("WOW", "api input 이 250개 넘었어요" );
    }
}
