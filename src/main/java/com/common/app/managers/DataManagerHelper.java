/*
 * Keeps the app's catalog state in memory (shop, collections, products, search results, page
 * blocks and customer orders) in one process-wide instance. It also stores the cart, user session
 * values and shop settings in three SharedPreferences files. Page code first registers blocks and
 * unique collection and product IDs, fetches details for those IDs, then calls the bridge methods;
 * these walk the block list and attach each fetched model to the block with the matching ID. Each
 * cart change updates the in-memory CartModel and then writes it out as JSON, which the
 * constructor reads back on start. Locks cover only the shop model and the methods marked
 * synchronized; the lists and maps are handed out live and changed without locking.
 */
package com.common.app.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import com.common.app.JCurveApp;
import com.common.app.block.model.BasicBlock;
import com.common.app.block.model.CollectionBannerBlock;
import com.common.app.block.model.CollectionBlock;
import com.common.app.block.model.CollectionListBlock;
import com.common.app.block.model.ProductBlock;
import com.common.app.model.CartModel;
import com.common.app.model.CollectionModel;
import com.common.app.model.OrderModel;
import com.common.app.model.ProductModel;
import com.common.app.model.ShopModel;
import com.common.app.model.SingleCollectionModel;
import com.common.app.model.SingleProductModel;
import com.common.app.utils.ObjectUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.luseen.logger.Logger;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

// keep app data in memory.
public class DataManagerHelper {
    /**
     * Guards only reads and writes of mShopModel; the synchronized methods lock on the instance
     * instead, so the two locks never exclude each other.
     */
    private static final Object mLock = new Object();

    private ShopModel mShopModel = null;
    /**
     * Starts empty and is replaced by the stored cart in the constructor when one was saved;
     * resetCart also swaps in a new empty model without touching storage.
     */
    private CartModel mCart = new CartModel();

    /**
     * Overwritten by every addCollectionModelIntoSortedCollections call, so it reflects the most
     * recently added page.
     */
    private boolean hasNextCollectionPage = false;
    /**
     * Search results are kept twice, keyed by product ID string for lookup and in arrival order
     * for display; createSearchedProductList and clearSearchedProductList keep both in step, and a
     * repeated ID replaces the map entry but appears twice in the list.
     */
    private HashMap<String, ProductModel> mSearchedProducts = new HashMap<>();
    private ArrayList<ProductModel> mPureSearchedProducts = new ArrayList<>();

    private boolean hasNextSearchProductPage = false;

    /**
     * Blocks of the current page in display order; the bridge methods walk this list to attach
     * fetched models.
     */
    private ArrayList<Object> mBlockList = new ArrayList<>();
    /**
     * ArrayList with contains(), so each unique add is a linear scan relying on ID.equals, and
     * first-insertion order is kept.
     */
    private ArrayList<ID> mUniqueCollectionIds = new ArrayList<>();
    private ArrayList<ID> mUniqueProductIds = new ArrayList<>();
    private ArrayList<ID> mUniqueCollectionIdsInCollectionList = new ArrayList<>();

    private ArrayList<OrderModel> mCustomerOrders = new ArrayList<>();


    /**
     * Separate from mBlockList and left untouched by clearDataDataManager; only
     * clearBlockInAllPage empties it.
     */
    private ArrayList<Object> mBlockListInAllPage = new ArrayList<>();
    private ArrayList<String> mMultiPageTitles = new ArrayList<>();
    /**
     * Sorted by section index, so titles come out in index order; a repeated index overwrites its
     * earlier title, and keys must be mutually comparable or put throws ClassCastException.
     */
    private TreeMap<Object, String> mPageTitleInfos = new TreeMap<>();

    /**
     * Keyed by collection ID string; the add methods keep the first model stored for an ID and
     * ignore later ones.
     */
    private HashMap<String, SingleCollectionModel> mSingleCollections = new HashMap<>();
    private HashMap<String, CollectionModel> mCollections = new HashMap<>();
    private ArrayList<CollectionModel> mSortedCollections = new ArrayList<>();
    /**
     * A collection ID maps to null until createProductsListForCollectionId gives it a list.
     */
    private HashMap<String, ArrayList<ProductModel>> mProductsByCollection = new HashMap<>();

    /**
     * Cart JSON lives in "cart_list", session values in "user_info", shop settings in
     * "shop_setting", all private to the app.
     */
    private SharedPreferences mLocalCart;
    private SharedPreferences mLocalCurrentUser;
    private SharedPreferences mLocalShopSettings;

    /**
     * The pool that getProductByID reads and getVariantByID scans.
     */
    private HashMap<String, ProductModel> mProductsByProductId = new HashMap<>();

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
     * instance is built lazily, exactly once, under class-initialization locking.
     */
    private static class DataManagerWrapper {
        private static final DataManagerHelper INSTANCE = new DataManagerHelper();
    }

    public static DataManagerHelper getInstance() {
        return DataManagerWrapper.INSTANCE;
    }


    /**
     * Needs JCurveApp.getAppContext() to return a usable context by the first getInstance call.
     */
    private DataManagerHelper() {
        mLocalCart = JCurveApp.getAppContext().getSharedPreferences("cart_list", Context.MODE_PRIVATE);
        mLocalCurrentUser = JCurveApp.getAppContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mLocalShopSettings = JCurveApp.getAppContext().getSharedPreferences("shop_setting", Context.MODE_PRIVATE);

        // Load mode: restores the saved cart if one exists, otherwise the empty CartModel stays.
        syncWithLocalCart(false);
    }

    // 블록에 컬렉션 정보 연결.
    public void bridgeCollectionInfosWithBlocks(HashMap<String, SingleCollectionModel> collectionInfos, boolean forCollectionListPage){
        if (ObjectUtil.isNull(mBlockList))
            return;

        for (Object block : mBlockList) {

            // On the collection-list page a CollectionBlock always gets its info; list and banner
            // blocks are filled here only when light collection mode is off. Since
            // supportLightCollectionMode returns true, those blocks are left to
            // bridgeCollectionInfosWithBlocksAsLight.
            if(forCollectionListPage){

                // 콜렉션 블록일 때.
                if(block instanceof CollectionBlock) {
                    CollectionBlock model = ((CollectionBlock) block);
                    // A block ID absent from collectionInfos sets a null info.
                    model.setCollectionInfo(collectionInfos.get(model.getId()));
                }

                if(!DataManagerHelper.getInstance().supportLightCollectionMode()){


                    if(block instanceof CollectionListBlock){
                        CollectionListBlock model = ((CollectionListBlock) block);
                        // An ID absent from collectionInfos passes null to addCollectionInfo.
                        for(String id : model.getCollectionIds()){
                            model.addCollectionInfo(collectionInfos.get(id));
                        }
                    }
                    else if(block instanceof CollectionBannerBlock){
                        CollectionBannerBlock model = ((CollectionBannerBlock) block);
                        for(String id : model.getCollectionIds()){
                            model.addCollectionInfo(collectionInfos.get(id));
                        }
                    }


                }


            }


            else{
                // Outside the collection-list page only CollectionBlock instances are bridged.
                if(block instanceof CollectionBlock) {
                    CollectionBlock model = ((CollectionBlock) block);
                    model.setCollectionInfo(collectionInfos.get(model.getId()));
                }
            }



        }


    }

    // 라이트 모드를 사용 중일 때. colletionlist inof 설정.
    public void bridgeCollectionInfosWithBlocksAsLight(HashMap<String, SingleCollectionModel> collectionInfos){
        if (ObjectUtil.isNull(mBlockList))
            return;

        for (Object block : mBlockList) {

            if(block instanceof CollectionListBlock){
                CollectionListBlock model = ((CollectionListBlock) block);

                // Fills a block only while its collection list is still empty, so a block already
                // filled is skipped on later calls.
                if(model.getCollections().size() == 0){
                    for(String id : model.getCollectionIds()){
                        model.addCollectionInfo(collectionInfos.get(id));
                    }
                }

            }
            else if(block instanceof CollectionBannerBlock){
                CollectionBannerBlock model = ((CollectionBannerBlock) block);

                if(model.getCollectionInfos().size() == 0){
                    for(String id : model.getCollectionIds()){
                        model.addCollectionInfo(collectionInfos.get(id));
                    }
                }
            }

        }
    }


    /**
     * Sets each ProductBlock's info from productInfos by its product ID; other block types are
     * left alone, and an unknown ID sets null.
     */
    public void bridgeProductInfosWithBlocks(HashMap<String, SingleProductModel> productInfos){
        if (ObjectUtil.isNull(mBlockList))
            return;

        for (Object block : mBlockList) {
            if(block instanceof ProductBlock){
                ProductBlock model = ((ProductBlock) block);
                model.setProductInfo(productInfos.get(model.getProductId()));

            }
        }


    }

    //Collection, Product Id.
    public void addProductIdAsUnique(String productId) {

        // Wraps the string in an ID and appends it only if no equal ID is present; adding "a",
        // "b", "a" leaves [a, b].
        ID newProductId = new ID(productId);
        if (mUniqueProductIds.contains(newProductId)) {
            return;
        } else{
            mUniqueProductIds.add(newProductId);
        }
    }


    public void addCollectionIdAsUnique(String collectionId) {
        ID newCollectionId = new ID(collectionId);

        if (mUniqueCollectionIds.contains(newCollectionId)) {
            return;
        } else{
            mUniqueCollectionIds.add(newCollectionId);
        }
    }


    public void addProductIdsAsUnique(ArrayList<String> arrayProductIds){
        // Returns early when ObjectUtil.isEmpty reports the list empty; otherwise each ID goes
        // through the same duplicate check.
        if(ObjectUtil.isEmpty(arrayProductIds))
            return;


        for(String productId : arrayProductIds){
            addProductIdAsUnique(productId);
        }

    }

    public void addCollectionIdsAsUnique(ArrayList<String> arrayCollectionids){

        if(ObjectUtil.isEmpty(arrayCollectionids))
            return;


        for (String collectionId : arrayCollectionids) {
            addCollectionIdAsUnique(collectionId);
        }


    }



    /**
     * Feeds the collection-list ID set, which is kept apart from mUniqueCollectionIds and cleared
     * by its own method.
     */
    public void addCollectionIdsAsUniqueInCollectionListAsArray(ArrayList<String> arrayCollectionids) {
        if(ObjectUtil.isEmpty(arrayCollectionids))
            return;


        for (String collectionId : arrayCollectionids) {
            addCollectionIdAsUniqueInCollectionList(collectionId);
        }
    }

    public void addCollectionIdAsUniqueInCollectionList(String collectionId) {
        ID newCollectionId = new ID(collectionId);

        if (mUniqueCollectionIdsInCollectionList.contains(newCollectionId)) {
            return;
        } else{
            mUniqueCollectionIdsInCollectionList.add(newCollectionId);
        }


    }

    /**
     * Returns the live list, so a caller's changes alter this shared state.
     */
    public ArrayList<ID> getUniqueCollectionIdsInCollectionList(){
        return mUniqueCollectionIdsInCollectionList;
    }

    public ArrayList<ID> getUniqueCollectionIds() {
        return mUniqueCollectionIds;
    }

    public ArrayList<ID> getUniqueProductIds() {
        return mUniqueProductIds;
    }



    public void addPageTitleInfo(BasicBlock model){
        mPageTitleInfos.put(model.sectionIndex, model.sectionTitle);
    }

    /**
     * values() is a live view in ascending key order: put(2,"B") then put(0,"A") yields ["A","B"].
     */
    public Collection<String> getMultiPageTitles(){
        return mPageTitleInfos.values();
    }



    public void clearBlockInAllPage() {
        if (ObjectUtil.isNotEmpty(mBlockListInAllPage))
            mBlockListInAllPage.clear();
    }

    public void addBlockInAllPage(Object block){
        mBlockListInAllPage.add(block);
    }

    public ArrayList<Object> getBlocksInAllPage(){
        return mBlockListInAllPage;
    }


    /**
     * Clears the collection and product sets but not the collection-list set.
     */
    public void clearUniqueCollectionAndProductIds() {
        if (ObjectUtil.isNotEmpty(mUniqueCollectionIds))
            mUniqueCollectionIds.clear();

        if (ObjectUtil.isNotEmpty(mUniqueProductIds))
            mUniqueProductIds.clear();
    }

    public void clearUniqueCollectionsInCollectionList(){
        if (ObjectUtil.isNotEmpty(mUniqueCollectionIdsInCollectionList))
            mUniqueCollectionIdsInCollectionList.clear();
    }




    public void clearBlock() {
        if (ObjectUtil.isNotEmpty(mBlockList))
            mBlockList.clear();
    }

    public void addBlock(Object block){
        mBlockList.add(block);
    }

    public ArrayList<Object> getBlocks(){
        return mBlockList;
    }

// shop-information.

    public void setShop(Storefront.Shop shop) {
        // Wraps the Storefront.Shop in a new ShopModel under mLock, so readers of getShop see
        // either the old or the new model whole.
        synchronized (mLock) {
            mShopModel = new ShopModel(shop);
        }
    }

    public ShopModel getShop() {
        synchronized (mLock) {
            return mShopModel;
        }
    }



    public HashMap<String, CollectionModel> getCollections(){
        return mCollections;
    }

    public ArrayList<CollectionModel> getSortedCollections(){
        return mSortedCollections;
    }

    public boolean hasSortedCollectionNextPage(){
        return hasNextCollectionPage;
    }

    public HashMap<String, SingleCollectionModel> getSingleCollections(){
        return mSingleCollections;
    }

    public ArrayList<ProductModel> getProductsByCollectionID(String collectionID){
        return mProductsByCollection.get(collectionID);
    }

    /**
     * Replaces any existing list for the ID with a new empty one, discarding products already
     * added.
     */
    public void createProductsListForCollectionId(String collectionID){
        mProductsByCollection.put(collectionID, new ArrayList<ProductModel>());
    }

    /**
     * Adds or overwrites the entry for productID.
     */
    public void createProductsListByProductId(String productID, ProductModel productInfo){
        mProductsByProductId.put(productID, productInfo);
    }

    public boolean isHasNextSearchProductPage(){
        return hasNextSearchProductPage;
    }

    public void createSearchedProductList(ProductModel product){
        mPureSearchedProducts.add(product);
        // Keyed by the string form of the product's ID, the same form getSearchedProductById
        // expects.
        mSearchedProducts.put(product.getID().toString(), product);
    }

    public void updateSearchedProductsHasNextPage(boolean hasNextPage){
        hasNextSearchProductPage = hasNextPage;
    }

    public ProductModel getSearchedProductById(String productID){
        return mSearchedProducts.get(productID);
    }

    public void clearSearchedProductList(){
        mSearchedProducts.clear();
        mPureSearchedProducts.clear();

        // Also resets paging, so a new search starts as having no further page until the caller
        // sets it.
        hasNextSearchProductPage = false;
    }

    public ArrayList<ProductModel> getSearchedProductList(){
        return mPureSearchedProducts;
    }

    public ProductModel getProductByID(String productID){
        return mProductsByProductId.get(productID);
    }

    /**
     * Scans every variant of every cached product, building a new ID for each comparison, and
     * returns the first match or null; cost grows with the total number of variants.
     */
    public ProductModel.ProductVariantModel getVariantByID(String variantID){
        for(Map.Entry<String, ProductModel> product: mProductsByProductId.entrySet()){
            ProductModel product_item = product.getValue();
            for(ProductModel.ProductVariantModel variant_item : product_item.getVariants()){
                if(ID.equals(variant_item.getID(), new ID(variantID))){
                    return variant_item;
                }
            }
        }

        return null;
    }





    /**
     * True as soon as one combined cart item's variant is not available for sale; an empty cart
     * gives false.
     */
    public boolean hasCartSoldoutItems() {
        for (CartModel.CartItemWrapper wrapper : getCartProducts()) {
            if (!wrapper.getProductVariant().isAvailableForSale())
                return true;
        }
        return false;
    }

    /**
     * Save mode serializes mCart with Gson and writes it; load mode replaces mCart only when a
     * non-empty string is stored, so a missing key keeps the current cart.
     */
    public synchronized void syncWithLocalCart(boolean saveMode) {
        Gson gson = new Gson();
        if (saveMode) {
            String cartToString = gson.toJson(mCart);

            SharedPreferences.Editor prefsEditor = mLocalCart.edit();

            prefsEditor.putString("cart", cartToString);
            // apply() updates the in-memory preferences at once and writes to disk asynchronously.
            prefsEditor.apply();

        } else {
            String stringCart = mLocalCart.getString("cart", "");
            if (ObjectUtil.isNotEmpty(stringCart)) {
                mCart = gson.fromJson(stringCart, CartModel.class);
            }
        }
    }

    /**
     * Removes only the stored copy; the in-memory cart is left as it is.
     */
    public synchronized void clearLocalCart(){
        SharedPreferences.Editor prefsEditor = mLocalCart.edit();

        prefsEditor.remove("cart");
        prefsEditor.apply();
    }

    public void addToCart(ProductModel.ProductVariantModel variant) {
        mCart.addVariant(variant);
        // Persists after every change, so the stored cart tracks the in-memory one.
        syncWithLocalCart(true);
    }

    public void removeFromCart(ProductModel.ProductVariantModel variant) {
        mCart.removeVariant(variant);
        syncWithLocalCart(true);
    }

    public void clearCart() {
        mCart.clear();

        // Removes the stored key rather than saving an empty cart; a later load then finds nothing
        // and keeps the in-memory cart.
        clearLocalCart();
    }

    public ArrayList<CartModel.CartItemWrapper> getCartProducts() {
        return mCart.getCombinedCartProducts();
    }

    /**
     * Sums qty over the combined items: two items with qty 2 and 3 give 5.
     */
    public int getCartBadgeNumber(){
        int countNumber = 0;

        for(CartModel.CartItemWrapper wrapper : getCartProducts()){
            countNumber += wrapper.qty;
        }

        return countNumber;
    }

    public ArrayList<ID> getCartProductIds(){
        return mCart.getCartProductIds();
    }


    public ArrayList<ID> getCartItemVariantIds(){
        return mCart.getCartItemVaraintIds();
    }

    public ArrayList<ProductModel.ProductVariantModel> getItemVariantsInCart(){
        ArrayList<ProductModel.ProductVariantModel> itemVaraintsInCart = new ArrayList<>();

        // Draws from mCart.getCartProducts(), not the getCombinedCartProducts() list that this
        // class's getCartProducts returns.
        for(CartModel.CartItemWrapper wrapper: mCart.getCartProducts()){
            itemVaraintsInCart.add(wrapper.getProductVariant());
        }

        return itemVaraintsInCart;
    }

    /**
     * Adds each entry's variant price as BigDecimal starting from zero and converts to double once
     * at the end; an empty cart gives 0.0.
     */
    double getProductsPrice(){
        BigDecimal cartPrice = new BigDecimal("0");
        for(CartModel.CartItemWrapper wrapper: mCart.getCartProducts()){
            cartPrice = cartPrice.add(wrapper.getProductVariant().getPrice());
        }

        return cartPrice.doubleValue();
    }

    /**
     * Replaces only the in-memory cart; the stored copy stays until the next save or clear.
     */
    void resetCart(){
        mCart  = new CartModel();
    }

    public void updateCartItem(ArrayList<ProductModel.ProductVariantModel>productVariants){
        mCart.updateCurrentCartVariantWithLatest(productVariants);

        // Persists the refreshed variants so a restart loads the latest data.
        syncWithLocalCart(true);
    }

    public boolean canOrderAtOnceWithMaxItemCheck(ProductModel.ProductVariantModel addVariant){
        return mCart.canOrderAtOnceWithMaxItemCheck(addVariant);
    }


    public void addSingleCollectionModelIntoCollections(SingleCollectionModel singleCollectionModel){
        String collectionID = singleCollectionModel.getID().toString();
        // Keeps the first model for an ID; the model built from the single collection includes its
        // preview products.
        if(!mCollections.containsKey(collectionID))
            mCollections.put(collectionID, CollectionModel.buildFromSingleCollection(singleCollectionModel, singleCollectionModel.getPreviewProducts()));
    }

    public void addCollectionModelIntoCollections(CollectionModel collectionModel){
        String collectionID = collectionModel.getID().toString();
        if(!mCollections.containsKey(collectionID))
            mCollections.put(collectionID, collectionModel);
    }

    public void addCollectionModelIntoSortedCollections(CollectionModel collectionModel, boolean hasNextCollectionPage){
        Log.d("collection_", "카탈로그 콜렉션 " + collectionModel.getTitle());
        // Appends without a duplicate check, so the caller must avoid adding a collection twice.
        mSortedCollections.add(collectionModel);
        this.hasNextCollectionPage = hasNextCollectionPage;
    }

    public void saveLocalUserInfo(String key, Object content) {
        SharedPreferences.Editor editor = mLocalCurrentUser.edit();

        // "expiration" (any case) is stored as a long and must be passed as a Long; any other key
        // must be a String, else the cast throws ClassCastException.
        if (key.equalsIgnoreCase("expiration")) {
            editor.putLong(key, (Long)content);
        } else {
            editor.putString(key, (String) content);
        }
        editor.apply();
    }

    public String getUserLocalEmail() {
        return mLocalCurrentUser.getString("user_email", null);
    }

    /**
     * Returns the stored token only while the saved expiration lies in the future; otherwise it
     * removes the token and returns "". A valid session with no token stored yields null.
     */
    public String getUserLocalAccessToken() {
        if (isLocalTokenValid()) {
            return mLocalCurrentUser.getString("token", null);
        } else {
            // putString with a null value removes the key.
            saveLocalUserInfo("token", null);
            return "";
        }
    }

    public String getUserLocalName(){
        return mLocalCurrentUser.getString("user_name", null);
    }

    public void setShopUrlForPreview(String shop_url) {
        SharedPreferences.Editor editor = mLocalShopSettings.edit();
        editor.putString("shop_url", shop_url);
        editor.apply();
    }

    @Nullable
    public String getShopUrlForPreview() {
        return mLocalShopSettings.getString("shop_url", null);
    }


    public void setShopApiKeyForPreview(String api_key) {
        SharedPreferences.Editor editor = mLocalShopSettings.edit();
        editor.putString("api_key", api_key);
        editor.apply();
    }


    @Nullable
    public String getShopApiKeyForPreview() {
        return mLocalShopSettings.getString("api_key", null);
    }



    public void setUserAccountSetting(String setting) {
        SharedPreferences.Editor editor = mLocalShopSettings.edit();
        editor.putString("user_account", setting);
        editor.apply();
    }


    /**
     * Unset counts as "optional".
     */
    public String getUserAccountSetting() {
        return mLocalShopSettings.getString("user_account", "optional");
    }

    public void setMenuEditableSetting(Boolean setting) {
        SharedPreferences.Editor editor = mLocalShopSettings.edit();
        editor.putBoolean("menu_editable", setting);
        editor.apply();
    }

    public Boolean getMenuEditableSetting() {
        return mLocalShopSettings.getBoolean("menu_editable", true);
    }


    /**
     * True for every value except "disabled", "optional" included, the same test as
     * canCreateAccount.
     */
    public boolean isAccountRequired() {
        if (getUserAccountSetting().equals("disabled")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only for the exact value "optional" or when nothing is stored.
     */
    public boolean isAccountOptional() {
        if (getUserAccountSetting().equals("optional")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canCreateAccount() {
        if (getUserAccountSetting().equals("disabled")) {
            return false;
        } else {
            return true;
        }
    }


    public void setAppColor(String color, boolean primary) {
        SharedPreferences.Editor editor = mLocalShopSettings.edit();
        if (primary) {
            editor.putString("primary_color", color);
        } else {
            editor.putString("accent_color", color);
        }
        editor.apply();
    }


    /**
     * Both colors default to white; Color.parseColor throws IllegalArgumentException for a string
     * it cannot parse.
     */
    public int getAppColor(boolean primary) {
        String colorSettings = "";
        if (primary) {
            colorSettings = mLocalShopSettings.getString("primary_color", "#FFFFFF");
        } else {
            colorSettings = mLocalShopSettings.getString("accent_color", "#FFFFFF");
        }
        return Color.parseColor(colorSettings);
    }


    public int getButtonAppColor(){
        return Color.parseColor(mLocalShopSettings.getString("button_color", "#D20459"));
    }

    public void setButtonColor(String color){
        SharedPreferences.Editor editor = mLocalShopSettings.edit();

        editor.putString("button_color", color);
        editor.apply();
    }


    public void setShopLogoUrl(String logoUrl) {
        SharedPreferences.Editor editor = mLocalShopSettings.edit();
        editor.putString("brand_logo", logoUrl);
        editor.apply();
    }


    @Nullable
    public String getShopLogoUrl() {
        return mLocalShopSettings.getString("brand_logo", null);
    }


    public void setCartIconName(String iconName) {
        SharedPreferences.Editor editor = mLocalShopSettings.edit();
        editor.putString("cart_icon", iconName);
        editor.apply();
    }


    @Nullable
    public String getCartIconName() {
        // Falls back to "bag" when nothing is stored.
        return mLocalShopSettings.getString("cart_icon", "bag");
    }

    /**
     * Unsubscribes the current shop's topic, signs out of Firebase Auth, drops the memory caches,
     * wipes shop settings and user info, then empties the cart in memory and storage.
     */
    public void resetShopPreview(){
        unSubscribeFCMTopic(GraphClientManager.SHOP_DOMAIN);
        FirebaseAuth.getInstance().signOut();
        clearDataDataManager();
        resetShopLocalSetting();
        resetUserLocalInfo();
        clearCart();
    }

    /**
     * Leaves the sorted collections, the multi-page titles and the all-page blocks untouched.
     */
    public void clearDataDataManager(){
        mCollections.clear();
        mSingleCollections.clear();
        mProductsByProductId.clear();
        mProductsByCollection.clear();
        mBlockList.clear();
        mUniqueCollectionIds.clear();
        mUniqueCollectionIdsInCollectionList.clear();
        mUniqueProductIds.clear();
        mSearchedProducts.clear();
        mPureSearchedProducts.clear();
        mCustomerOrders.clear();
    }

    /**
     * Expiration is compared with System.currentTimeMillis(), so it is epoch milliseconds; when
     * unset it reads 0 and the token counts as expired.
     */
    public boolean isLocalTokenValid(){
        long expiration = mLocalCurrentUser.getLong("expiration", 0);

        if (expiration > System.currentTimeMillis()) {
            return true;
        } else {
            return false;
        }
    }


    public synchronized void resetUserLocalInfo(){
        SharedPreferences.Editor editor = mLocalCurrentUser.edit();
        // Removes every key in "user_info", email, name, token and expiration alike.
        editor.clear();
        editor.apply();
    }

    public synchronized void resetShopLocalSetting() {
        SharedPreferences.Editor editor = mLocalShopSettings.edit();
        // Removes every shop setting, so the getters fall back to their defaults.
        editor.clear();
        editor.apply();
    }

    public ArrayList<OrderModel> getmCustomerOrders(){
        return mCustomerOrders;
    }

    public void addCustomerOrders(ArrayList<OrderModel> customerOrders){
        mCustomerOrders.addAll(customerOrders);
    }

    public void clearCustomerOrders(ArrayList<OrderModel> customerOrders){
        mCustomerOrders.clear();
    }

    public void clearCustomerOrders(){
        mCustomerOrders.clear();
    }

    /**
     * These switches return constants, so their behavior changes only by editing the returned
     * value.
     */
    public boolean isWhiteIconMode(){
        return false;
    }

    public boolean isSupportLightImageMode(){
        return false;
    }


    public boolean supportFirebaseCacheMode(){
        return true;
    }

    /**
     * Minutes of cache lifetime used by needFireStoreServerCall.
     */
    public int getFirebaseCachedAsMin(){
        return 10;
    }

    public boolean supportLightCollectionMode(){
        return true;
    }

    public String getIntercomAPIKey(){
        return "YOUR_INTERCOM_API_KEY";
    }

    public String getIntercomClientId(){
        return "YOUR_INTERCOM_APP_ID";
    }

    public boolean isAdminMode(){
        return false;
    }


    public boolean isSupportAppKillInBackground(){
        return false;
    }

    public boolean isSupportIntercom(){
        return false;
    }

    public boolean isSupportItemListAsFit(){
        return true;
    }


    // Topic names allow only [a-zA-Z0-9-_.~%]: a shop domain with a port (localhost:8765) is
    // %-encoded; a plain domain stays as it is.
    public void subscribeFCMTopic(final String shop_url){
        FirebaseMessaging.getInstance().subscribeToTopic(Uri.encode(shop_url))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Logger.d("FCM Subscribe 성공 : " + shop_url);
                    }
                });
    }

    /**
     * Applies the same Uri.encode as subscribeFCMTopic, so the topic name matches the one
     * subscribed.
     */
    public void unSubscribeFCMTopic(final String shop_url){
        FirebaseMessaging.getInstance().unsubscribeFromTopic(Uri.encode(shop_url))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Logger.d("FCM UnSubscribe 성공 : " + shop_url);
                    }
                });
    }

    public boolean isCustomMenuMode(){
        // Reads "menu_editable", which is true when unset.
        return getInstance().getMenuEditableSetting();
    }


    public boolean fullyCustomPriceFormat(){
        return true;
    }

    public boolean isSupportCustomCurrencySymbol(){
        return false;
    }

    public Boolean hasMinimumOrder(){
        return false;
    }

    public boolean shouldShowIntercomInMain(){
        return false;
    }

    public boolean shouldShowIntercomInMainAlways(){
        return false;
    }

    public boolean isFixedLangauge(){
        return false;
    }

    public String getCusomCurrencyLocalContry(){
        return "ID";
    }

    public String getCusomCurrencyLocalLanguage(){
        return "in";
    }

    public String getCusomCurrencySymbol(){
        return "Rp ";
    }

// Minimum Order Amount

    public double getMinumOrderAmount(){
        // The alert description below repeats this amount as text, so both must change together.
        return 300000.00d;
    }


    public String getMinimumOrderAlertDescription(){
        return "Jumlah total belanja kurang dari Rp 300000,00";
    }

    public String getMinimumOrderAlertTitle(){
        return "Tidak dapat melanjutkan pembelian.";
    }


    public boolean isAnalyticsSupported(){
        return true;
    }

    /**
     * Stores the time in milliseconds for needFireStoreServerCall to compare against.
     */
    public void setLastFirebaseCallTime(long timeInMili){
        SharedPreferences.Editor editor = mLocalShopSettings.edit();
        editor.putLong("firebase_last_call_time_in_jcurve", timeInMili);
        editor.apply();
    }

    /**
     * With a 10 minute cache the limit is 10 * 60 * 1000 = 600000 ms; a call is needed once more
     * time than that has passed, and right away when no time was stored, since it reads 0.
     */
    public boolean needFireStoreServerCall(){
        int cacheTime = getFirebaseCachedAsMin();
        long lastCallTime = mLocalShopSettings.getLong("firebase_last_call_time_in_jcurve", 0);

        if(System.currentTimeMillis() - lastCallTime
                >
                cacheTime * 60 * 1000){
            return true;
        }else{
            return false;
        }
    }


    public boolean needToConnectMainDb(){
        return true;
    }





}
