/*
 * Wraps a Storefront collection as its ID, title, image, update time and a list of preview
 * products converted to ProductModel. The public constructor converts every product edge in the
 * collection's product connection, and buildCollection makes a new instance from an existing one's
 * ID, title and update time, then installs a supplied product list.
 */
package com.common.app.model;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class SingleCollectionModel  {

    private ID mID;
    private String mTitle;
    private Storefront.Image mImage;
    private DateTime mUpdatedAt;

    private ArrayList<ProductModel> mPreviewProducts;

    public SingleCollectionModel(Storefront.Collection storeCollection){
        mPreviewProducts = new ArrayList<>();

        mID = storeCollection.getId();
        // Reads the raw response field stored under the key title__collection instead of a typed
        // getter, so the collection query must fetch the title under that key.
        mTitle = (String)storeCollection.get("title__collection");
        mImage = storeCollection.getImage();
        mUpdatedAt = storeCollection.getUpdatedAt();

        // convert the products contained in the collection response
        Storefront.ProductConnection products = storeCollection.getProducts();
        for (Storefront.ProductEdge product : products.getEdges()) {
            // Each product gets this collection's ID and the connection's has-next-page flag, so
            // every product on the page carries the same flag; mID must already be set here.
            ProductModel tmpProduct = new ProductModel(product, mID.toString(), products.getPageInfo().getHasNextPage());
            mPreviewProducts.add(tmpProduct);
        }
    }

    // return a collection without products
    private SingleCollectionModel(ID id, String title, DateTime updatedAt){
        mID = id;
        mTitle = title;
        mUpdatedAt = updatedAt;
        // Starts empty; buildCollection replaces it through setPreview.
        mPreviewProducts = new ArrayList<>();
    }

    public ID getID(){ return mID; }

    public String getTitle() { return mTitle; }

    public String getImage(){
        if (mImage != null)
            return mImage.getTransformedSrc();
        else
            return null;
    }

    public Storefront.Image getImageObject(){
        if (mImage != null)
            return mImage;
        else
            return null;
    }

    public DateTime getUpdatedAt() { return mUpdatedAt; }

    public ArrayList<ProductModel> getPreviewProducts() { return mPreviewProducts; }

    private void setPreview(ArrayList<ProductModel> previewProducts){
        mPreviewProducts = previewProducts;
    }

    /**
     * The image is not copied, so getImage on the result returns null. The given list is installed
     * as-is rather than copied.
     */
    public static SingleCollectionModel buildCollection(SingleCollectionModel collection, ArrayList<ProductModel> previewProducts){
        SingleCollectionModel tmpCollection = new SingleCollectionModel(collection.getID(), collection.getTitle(), collection.getUpdatedAt());
        tmpCollection.setPreview(previewProducts);
        return tmpCollection;
    }
}
