/*
 * Wraps a storefront collection: its ID, title, image, update time, and a page of preview products
 * with the cursors needed to fetch the next page. The public constructor reads everything from a
 * collection edge. The two static builders make a copy with only the identity fields and a given
 * list of products, so their paging fields stay at their defaults.
 */
package com.common.app.model;

import com.common.app.utils.ObjectUtil;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * This class serves as a model to hold collection data.
 */

public class CollectionModel {

    private ID mID;
    private String mTitle;
    private Storefront.Image mImage;
    private DateTime mUpdatedAt;
    private ArrayList<ProductModel> mPreviewProducts = new ArrayList<>();
    /**
     * Cursor of the last product edge read. It is null when the page had no products or the model
     * came from a builder.
     */
    private String mLastProductCursor;
    private boolean mHasNextProductPage;
    private String mCollectionCursor;

    /**
     * Creates the CollectionModel from a storefront collection edge.
     *
     * @param collectionEdge
     */
    public CollectionModel(Storefront.CollectionEdge collectionEdge) {
        Storefront.Collection collection = collectionEdge.getNode();
        mID = collection.getId();
        mTitle = collection.getTitle();
        mImage = collection.getImage();
        mUpdatedAt = collection.getUpdatedAt();

        Storefront.ProductConnection products = collection.getProducts();
        // The same next-page flag is passed to every ProductModel built from this page.
        boolean hasNextPage = products.getPageInfo().getHasNextPage();

        for (Storefront.ProductEdge productEdge : products.getEdges()) {
            ProductModel productModel = new ProductModel(productEdge, mID.toString(), hasNextPage);
            mPreviewProducts.add(productModel);
            mLastProductCursor = productEdge.getCursor();
        }
        mHasNextProductPage = products.getPageInfo().getHasNextPage();
        mCollectionCursor = collectionEdge.getCursor();
    }

    /**
     * Used only by the builders. The cursors and the next-page flag are left unset, so
     * hasNextProductPage returns false.
     */
    private CollectionModel(ID id, String title, DateTime updatedAt, Storefront.Image image) {
        mID = id;
        mTitle = title;
        mUpdatedAt = updatedAt;
        mPreviewProducts = new ArrayList<>();

        if(ObjectUtil.isNotNull(image)){
            mImage = image;
        }
    }

    public ID getID() {
        return mID;
    }

    public String getTitle() {
        return mTitle;
    }
    public String getImage() {
        // Returns the transformed image URL, or null when the collection has no image.
        return mImage != null ? mImage.getTransformedSrc() : null;
    }

    public DateTime getUpdatedAt() {
        return mUpdatedAt;
    }

    public ArrayList<ProductModel> getPreviewProducts() {
        return mPreviewProducts;
    }

    private void setPreview(ArrayList<ProductModel> products) {
        mPreviewProducts = products;
    }

    /**
     * This method creates a new collection from the singleCollection and preview products passed
     * in the arguments.
     *
     * @param singleCollection
     * @param products
     * @return
     */
    public static CollectionModel buildCollection(CollectionModel singleCollection, ArrayList<ProductModel> products) {
        // Copies the ID, title, update time and image by reference, then swaps in the given
        // products in place of any preview.
        CollectionModel collection = new CollectionModel(singleCollection.getID(), singleCollection.getTitle(), singleCollection.getUpdatedAt(),
                singleCollection.mImage);
        collection.setPreview(products);
        return collection;
    }

    public static CollectionModel buildFromSingleCollection(SingleCollectionModel singleCollection, ArrayList<ProductModel> products){
        CollectionModel collection = new CollectionModel(singleCollection.getID(),singleCollection.getTitle(),singleCollection.getUpdatedAt(),singleCollection.getImageObject());
        collection.setPreview(products);
        return collection;
    }


    public boolean hasNextProductPage(){
        return mHasNextProductPage;
    }

    public String getProductLastCursor() {
        return mLastProductCursor;
    }

    public String getCollectionCursor() {
        return mCollectionCursor;
    }
}
