/*
 * Displays product search results as rows with a title, an image, old and new prices and a
 * sold-out label, and opens a product's page when its row is tapped. The adapter starts with an
 * empty list and receives results later through addProducts, which swaps in the caller's list and
 * refreshes every row. removeProducts clears the held list in place and refreshes. Each bind reads
 * the product at the position, sets the holder's views directly and installs a click listener that
 * first registers the product with DataManagerHelper and then asks the host to navigate.
 */
package com.common.app.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.block.utility.ItemViewUtil;
import com.common.app.managers.DataManagerHelper;
import com.common.app.managers.interfaces.NavigationInterface;
import com.common.app.model.ProductModel;
import com.common.app.utils.CommonUtils;

import java.util.ArrayList;

public class ProductSearchAdapter extends RecyclerView.Adapter<ProductSearchAdapter.ProductSearchViewHolder> {

    /**
     * The list starts empty so the adapter can be attached before any search runs, and
     * getItemCount then reports zero rows.
     */
    private ArrayList<ProductModel> searchedProducts = new ArrayList<ProductModel>();
    private Context mContext;
    private NavigationInterface mNavigateInterface;

    public ProductSearchAdapter(Context context) {
        this.mContext = context;

        if (context instanceof NavigationInterface) {
            mNavigateInterface = (NavigationInterface) context;
        }
    }

    @Override
    public ProductSearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_item_view, null, false);
        return new ProductSearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductSearchViewHolder productSearchViewHolder, int position) {
        ProductModel product = searchedProducts.get(position);
        //set product title
        productSearchViewHolder.productTitle.setText(product.getTitle());
        //set product image
        if (product.getImages()[0].equals("https://firebasestorage.googleapis.com/v0/b/shop-bucket.example/o/common%2Fplaceholder%2Fno_image.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")) {
            // Only the first image is read. When it equals the fixed URL above, CENTER_INSIDE is
            // used so the image is never enlarged past its own size. Any other image gets
            // FIT_CENTER, which scales it to the view while keeping its aspect ratio. Both
            // branches set a scale type so a recycled row never keeps the previous product's
            // setting.
            productSearchViewHolder.itemImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            productSearchViewHolder.itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Glide loads that same first image URL whichever scale type was chosen.
        Glide.with(mContext).load(product.getImages()[0]).into(productSearchViewHolder.itemImage);
        //set product price
        ItemViewUtil.setPriceView(product.getOldPrice(), product.getPrice(), productSearchViewHolder.oldPrice, productSearchViewHolder.newPrice);
        //set item click listener
        productSearchViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order matters here: the product is stored with DataManagerHelper under its
                // string ID first, and only then does navigateToProduct receive that ID alone.
                DataManagerHelper.getInstance().createProductsListByProductId(product.getID().toString(), product);
                mNavigateInterface.navigateToProduct(product.getID().toString());
            }
        });

        // The sold-out label is hidden with INVISIBLE rather than GONE, so it keeps its space in
        // the row layout either way.
        if (CommonUtils.isSoldOut(product)) {

            productSearchViewHolder.soldoutLabel.setVisibility(View.VISIBLE);
        } else {
            productSearchViewHolder.soldoutLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero when addProducts was given null, instead of calling size on a null list.
        return searchedProducts != null ? searchedProducts.size() : 0;
    }

    /**
     * The held reference is replaced with the caller's list, not a copy, and then every row is
     * redrawn. Later changes the caller makes to that list appear on screen only after another
     * notify call.
     */
    public void addProducts(ArrayList<ProductModel> searchedProducts) {
        this.searchedProducts = searchedProducts;
        notifyDataSetChanged();
    }

    /**
     * Empties in place whichever list is currently held, which is the caller's own list if
     * addProducts was called, and then redraws every row.
     */
    public void removeProducts() {
        searchedProducts.clear();
        notifyDataSetChanged();
    }

    public class ProductSearchViewHolder extends RecyclerView.ViewHolder {

        protected TextView productTitle;
        protected ImageView itemImage;
        protected TextView oldPrice, newPrice;
        protected TextView label, soldoutLabel;

        /**
         * Views are looked up once per holder, and onBindViewHolder reads the title, image, both
         * price fields and the sold-out label directly from these fields.
         */
        public ProductSearchViewHolder(View itemView) {
            super(itemView);
            productTitle = itemView.findViewById(R.id.searchProductTitle);
            itemImage = itemView.findViewById(R.id.searchProductImage);
            oldPrice = itemView.findViewById(R.id.searchProductOldPrice);
            newPrice = itemView.findViewById(R.id.searchProductPrice);
            soldoutLabel = itemView.findViewById(R.id.search_item_sold_out_label);

        }
    }
}
