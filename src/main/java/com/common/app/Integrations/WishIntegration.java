/*
 * Keeps the user's wish list in memory as a WishModel and mirrors it to private SharedPreferences
 * as one Gson JSON string under the key "wish". The holder class creates the singleton on the
 * first getInstance call, and its constructor loads any saved JSON. addToWish, removeFromWish and
 * wishOrRemove rewrite the whole JSON after each change, while clearWish empties memory and
 * deletes the key. wishOrRemove and a successful isWished also post a refresh notice so that
 * screens can reload.
 */
package com.common.app.Integrations;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.app.JCurveApp;
import com.common.app.model.ProductModel;
import com.common.app.utils.AnalyticsUtil;
import com.common.app.utils.NotificationCenter;
import com.common.app.utils.ObjectUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

public class WishIntegration {
    /**
     * The JVM initialises this holder class only once, on the first getInstance call, so the
     * constructor runs a single time even when several threads call it.
     */
    private static class WishIntegrationWrapper {
        private static final WishIntegration INSTANCE = new WishIntegration();
    }

    public static WishIntegration getInstance() {
        return WishIntegrationWrapper.INSTANCE;
    }

    private WishModel mWish;

    /**
     * Assigned in the constructor from JCurveApp.getAppContext(), so JCurveApp.onCreate must
     * already have run.
     */
    private static SharedPreferences mLocalWish;

    public WishIntegration() {
        mWish = new WishModel();
        mLocalWish = JCurveApp.getAppContext().getSharedPreferences("wish_list", Context.MODE_PRIVATE);
        syncWithLocalWish(false);
    }

    /**
     * With write true, the whole model is serialised and saved asynchronously through apply; with
     * write false, the saved JSON replaces mWish, and a missing or empty value leaves mWish as it
     * is.
     */
    public synchronized void syncWithLocalWish(boolean write){
        Gson gson = new Gson();
        if(write) {
            String strWish = gson.toJson(mWish);

            SharedPreferences.Editor editor = mLocalWish.edit();
            editor.putString("wish", strWish);
            editor.apply();
        }
        else{
            String strWish = mLocalWish.getString("wish", "");
            if(ObjectUtil.isNotEmpty(strWish))
                mWish = gson.fromJson(strWish, WishModel.class);
        }
    }

    public synchronized void clearLocalWish(){
        SharedPreferences.Editor editor = mLocalWish.edit();
        editor.remove("wish");
        editor.apply();
    }

    // return true if wished
    // return false if this product is removed
    public boolean wishOrRemove(ProductModel productModel) {
        boolean isFavorite = false;

        // Runs before the lookup because isWished stores the passed object in place of a match, so
        // the reset copy is what gets saved.
        productModel.resetTimes(); // just to reset times
        // Acts as a toggle: the first call adds the product at the front and returns true, and a
        // second call removes it and returns false.
        if (!mWish.isWished(productModel)) {
            isFavorite = true;
            mWish.addWish(productModel);
            AnalyticsUtil.getInstance(JCurveApp.getAppContext()).logWishedItemEvent(productModel);
        }
        else {
            mWish.removeWish(productModel);
        }
        // Saves after either branch, so both adding and removing are persisted.
        syncWithLocalWish(true);
        NotificationCenter.postWishNEEDREFRESHNotification(JCurveApp.getAppContext());
        return isFavorite;
    }

    public boolean isWished(ProductModel wishProduct) {
        // When the product matches, WishModel.isWished replaces the stored entry with this object
        // and saves the list before this refresh notice is posted.
        boolean isFavorite = mWish.isWished(wishProduct);
        if (isFavorite) {
            NotificationCenter.postWishNEEDREFRESHNotification(JCurveApp.getAppContext());
        }
        return isFavorite;
    }

    public void addToWish(ProductModel wishProduct) {
        mWish.addWish(wishProduct);
        syncWithLocalWish(true);
    }

    public void removeFromWish(ProductModel wishProduct) {
        mWish.removeWish(wishProduct);
        syncWithLocalWish(true);
    }

    public void clearWish() {
        mWish.clear();
        clearLocalWish();
    }

    public ArrayList<ProductModel> readWish() {
        // Returns the model's own list, so changes the caller makes alter the wish list, though
        // they are not saved until the next sync.
        return mWish.getWishProducts();
    }

    /**
     * pageIndex is not used; every wish goes into a new list, so the caller can change the result
     * without touching the model.
     */
    public ArrayList<ProductModel> readWishForWishList(int pageIndex) {
        ArrayList<ProductModel> source = mWish.getWishProducts();
        ArrayList<ProductModel> ret = new ArrayList<>();
        ret.addAll(source);
        return ret;
    }

    void resetWish() {
        // Only memory is reset; the saved JSON stays until the next write or clearLocalWish.
        mWish = new WishModel();
    }

    /**
     * Linear scan on the string form of each ID; returns null when nothing matches.
     */
    public ProductModel getWishItemFromProductId(String productId) {
        ArrayList<ProductModel> wishProducts = mWish.getWishProducts();
        for (ProductModel wishProduct : wishProducts) {

            if (wishProduct.getID().toString().equals(productId)) {
                return wishProduct;
            }
        }

        return null;
    }

    /**
     * Always false, so callers treat the whole list as a single page.
     */
    public boolean hasMoreWishList(int pageIndex) {
        return false;
    }
}
