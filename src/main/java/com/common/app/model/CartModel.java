/*
 * Holds the cart as a flat list of product variants in the order they were added, where adding the
 * same variant twice stores it twice. The accessors derive views from that list: wrappers in
 * newest-first order, wrappers merged by variant id with a count, distinct product ids, and
 * distinct variant ids. Most methods are synchronized on the model.
 */
package com.common.app.model;

import android.util.Log;

import com.common.app.utils.ObjectUtil;
import com.shopify.graphql.support.ID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class CartModel {

    /**
     * One entry per unit added, so quantity is the number of entries with the same variant.
     */
    private ArrayList<ProductModel.ProductVariantModel> mCartVariantList = null;


    public CartModel() {
        mCartVariantList = new ArrayList<>();
    }

    public synchronized ArrayList<CartItemWrapper> getCartProducts() {
        ArrayList<CartItemWrapper> productWrapper = new ArrayList<>();
        for (ProductModel.ProductVariantModel variant : mCartVariantList) {
            productWrapper.add(new CartItemWrapper(variant));
        }
        // Reversed so the last variant added comes first.
        Collections.reverse(productWrapper);
        return productWrapper;
    }

    /**
     * Merges entries by variant ID and counts them in qty. For example, the cart [A, B, A] gives A
     * with qty 2 and B with qty 1; after the reverse the result is [B, A]. The order follows each
     * variant's first appearance, reversed.
     */
    public ArrayList<CartItemWrapper> getCombinedCartProducts(){
        ArrayList<CartItemWrapper> productWrapper = new ArrayList<>();
        for (ProductModel.ProductVariantModel variant : mCartVariantList) {
            Boolean areadyChecked = false;
            for(CartItemWrapper wrapper : productWrapper ){
                if(wrapper.getProductVariant().getID().equals(variant.getID())){
                    wrapper.qty++;
                    areadyChecked = true;
                }
            }
            if(areadyChecked == false){
                productWrapper.add(new CartItemWrapper(variant));
            }
        }

        Collections.reverse(productWrapper);
        return productWrapper;
    }

    /**
     * Builds an ID from each variant's product ID, skipping repeats. Two variants of one product
     * therefore give a single entry. The result is reversed like the other lists.
     */
    public synchronized ArrayList<ID> getCartProductIds() {
        ArrayList<ID> productIds = new ArrayList<>();
        for (ProductModel.ProductVariantModel model : mCartVariantList) {
            ID id = new ID(model.getProductID());
            if (!productIds.contains(id)) {
                productIds.add(id);
            }
        }
        Collections.reverse(productIds);
        return productIds;
    }

    /**
     * Distinct variant IDs in the order they were first added, not reversed.
     */
    public synchronized ArrayList<ID> getCartItemVaraintIds() {
        ArrayList<ID> productVariantIds = new ArrayList<>();
        for(ProductModel.ProductVariantModel model : mCartVariantList) {
            ID id = model.getID();
            if(!productVariantIds.contains(id)) {
                productVariantIds.add(id);
            }
        }
        return productVariantIds;
    }



    public synchronized void removeVariant(ProductModel.ProductVariantModel variant) {
        // The last matching entry is removed, so a single unit of a repeated variant goes.
        int indexToBeRemoved = mCartVariantList.lastIndexOf(variant);
        mCartVariantList.remove(indexToBeRemoved);
    }

    public synchronized void addVariant(ProductModel.ProductVariantModel variant) {
        mCartVariantList.add(variant);
    }

    /**
     * Keeps only the variants whose ID appears in latestProduct and swaps in the newer object for
     * each. Repeats keep their count and the cart order is kept. For example, the cart [A, B, A]
     * with latest [A'] becomes [A', A'].
     */
    public synchronized void updateCurrentCartVariantWithLatest(ArrayList<ProductModel.ProductVariantModel> latestProduct){
        ArrayList<ProductModel.ProductVariantModel> newerVariantlist = new ArrayList<>();
        for(ProductModel.ProductVariantModel variant: mCartVariantList){
            for(ProductModel.ProductVariantModel latest : latestProduct){
                if(variant.getID().equals(latest.getID())){
                    newerVariantlist.add(latest);
                    break;
                }
            }
        }
        mCartVariantList = newerVariantlist;

    }

    public synchronized void clear() {
        mCartVariantList.clear();
    }



    // Checks that the cart, with the given variant added, holds at most 200 distinct variants.
    public boolean canOrderAtOnceWithMaxItemCheck(ProductModel.ProductVariantModel model){
        // Copies the distinct IDs first, so adding the candidate does not touch the cart.
        ArrayList<ID> cartItemIds = getCartItemVaraintIds();
        Log.d("CART","현재 row ="+cartItemIds.size());
        if(ObjectUtil.isNotNull(model)) {
            cartItemIds.add(model.getID());
            Log.d("CART","새 Row를 구성한다.");
        }
        ArrayList<ID> cleanedItemIds = makeUniqueArray(cartItemIds);
        Log.d("CART","새로담길경우 예상 row ="+cleanedItemIds.size());
        // For example, with 200 distinct variants, adding a new one gives 201 and returns false.
        // Adding one already in the cart stays at 200 and returns true. A null model only checks
        // the current cart.
        boolean result = cleanedItemIds.size()<=200;
        return result;

    }


    /**
     * Removes duplicates in place while keeping first-seen order, and returns the same list it was
     * given.
     */
    public <T> ArrayList<T> makeUniqueArray(ArrayList<T> arraylist) {
        Set<T> set = new LinkedHashSet<T>();
        set.addAll(arraylist);
        arraylist.clear();
        arraylist.addAll(set);

        return arraylist;
    }


    public class CartItemWrapper {

        private ProductModel.ProductVariantModel mVariant = null;
        /**
         * Starts at 1. getCombinedCartProducts raises it for each further entry with the same
         * variant ID.
         */
        public int qty = 1;

        CartItemWrapper(ProductModel.ProductVariantModel variant) {

            mVariant = variant;
        }

        public ProductModel.ProductVariantModel getProductVariant() {
            return mVariant;
        }

    }


}
