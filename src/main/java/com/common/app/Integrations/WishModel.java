/*
 * Ordered list of wished products, newest first, stored in a public field that Gson serialises.
 * Products are matched by the string form of getID(), and every method is synchronized on the
 * model. isWished puts the passed object in place of a matching entry and then saves the list
 * through WishIntegration.
 */
package com.common.app.Integrations;

import com.common.app.model.ProductModel;
import com.shopify.graphql.support.ID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WishModel {
    /**
     * Gson stores this field under its name, so renaming it would stop saved JSON from loading
     * into it.
     */
    public ArrayList<ProductModel> mWishList = null;

    public WishModel() {
        mWishList = new ArrayList<ProductModel>();
    }

    public synchronized ArrayList<ProductModel> getWishProducts() {
        return mWishList;
    }

    // index started from 0
    public synchronized List<ProductModel> getWishProduct(int start, int length) {
        // With 5 items, start 3 and length 4, end is 7 and is clamped to 5, giving items 3 and 4;
        // a start beyond the size throws, and the result is a view backed by this list.
        int maxIndex = mWishList.size();
        int end = start + length;
        end = end > maxIndex ? maxIndex : end;
        return mWishList.subList(start, end);
    }

    public synchronized void removeWish(ProductModel product) {
        int idx = indexOfWishItem(product);
        if (idx >= 0) {
            mWishList.remove(idx);
        }
    }

    public synchronized void addWish(ProductModel product) {
        // Inserts at the front without checking for duplicates, so callers check isWished first.
        mWishList.add(0, product);
    }

    public synchronized void clear() {
        mWishList.clear();
    }

    public synchronized boolean isWished(ProductModel product) {
        boolean isFavorite = false;
        int idx = 0;
        for (ProductModel wishProduct : mWishList) {
            if (wishProduct.getID().toString().equals(product.getID().toString())) {
                isFavorite = true;
                product.resetTimes(); // just reset times
                // set does not change the list's structure, so replacing during the for-each loop
                // does not throw ConcurrentModificationException.
                mWishList.set(idx, product);
                WishIntegration.getInstance().syncWithLocalWish(true);
                break;
            }
            idx++;
        }

        return isFavorite;
    }

    public synchronized int indexOfWishItem(ProductModel product) {
        int idx = 0;
        for (ProductModel wishProduct : mWishList) {
            if (wishProduct.getID().toString().equals(product.getID().toString())) {
                return idx;
            }
            idx++;
        }

        return -1;
    }

    /**
     * Removes duplicate IDs by equals, then reverses the order, so a list [C, B, A] gives [A, B,
     * C], oldest first.
     */
    public synchronized ArrayList<ID> getWishProductIds() {
        ArrayList<ID> productIds = new ArrayList<>();
        for (ProductModel model : mWishList) {
            ID pId = model.getID();
            if (!productIds.contains(pId)) {
                productIds.add(pId);
            }
        }

        Collections.reverse(productIds);
        return productIds;
    }
}
