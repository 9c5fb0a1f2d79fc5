/*
 * Binds up to six products into fixed-size cards in a horizontal RecyclerView. When the adapter is
 * attached, it measures the display and sizes each card at 60% of the screen width, with a height
 * 1.35 times that width. Each view holder created afterwards gets this size, and the layout file
 * depends on the portrait setting from IntegrationUtil. Binding loads the first image with
 * Picasso, then sets the title, the price pair and the sold-out label. A tap on a card goes to the
 * host context, if that context implements NavigationInterface.
 */
package com.common.app.block.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.Integrations.IntegrationUtil;
import com.common.app.R;
import com.common.app.block.utility.ItemViewUtil;
import com.common.app.managers.interfaces.NavigationInterface;
import com.common.app.model.ProductModel;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ObjectUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for horizontal carousel product display that is visible for customer.
 */
public class CollectionBlockCarouselItemAdapter extends RecyclerView.Adapter<CollectionBlockCarouselItemAdapter.ViewHolder> {
    Context mContext;
    private ArrayList<ProductModel> products;

    private int itemWidth;
    private int itemHeight;
    /**
     * Set only when the context passed in implements NavigationInterface; otherwise it stays null.
     */
    private NavigationInterface mCallback = null;

    public CollectionBlockCarouselItemAdapter(Context context, ArrayList<ProductModel> products) {
        mContext = context;
        this.products = products;
        if (context instanceof NavigationInterface) {
            mCallback = (NavigationInterface) context;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The context is cast to Activity here, so the adapter must be built with an Activity.
        // Example: a 1080 px wide display gives itemWidth 648 and itemHeight round(874.8) = 875.
        Point point = new Point();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getSize(point);
        itemWidth = Math.round(point.x * .6f);
        itemHeight = Math.round(itemWidth * 1.35f);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        if (IntegrationUtil.getInstance(mContext).isSupportPortrait()) {
            view = layoutInflater.inflate(R.layout.block_collection_carousel_item_portrait, parent, false);
        } else {
            view = layoutInflater.inflate(R.layout.block_collection_carousel_item, parent, false);
        }
        // These sizes depend on onAttachedToRecyclerView having run first; until then both are
        // zero.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Only the first image of the product is shown in the card.
        if (ObjectUtil.isNotEmpty(products.get(position).getImages())) {
            // An image equal to this exact URL string is shown with CENTER_INSIDE, so it is never
            // scaled up; any other image is fitted with FIT_CENTER.
            if (products.get(position).getImages()[0].equals("https://firebasestorage.googleapis.com/v0/b/sample-shop.example/o/common%2Fplaceholder%2Fno_image.png?alt=media&token=YOUR_STORAGE_TOKEN")) {
                holder.itemImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                holder.itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            Picasso.with(mContext).load(products.get(position).getImages()[0]).noFade().into(holder.itemImage);
        } else {
            // Cancelling any pending Picasso load stops a recycled holder from later receiving the
            // image of the product it showed before.
            Picasso.with(mContext).cancelRequest(holder.itemImage);
            holder.itemImage.setImageResource(R.drawable.no_product_image);
        }

        holder.itemTitle.setText(products.get(position).getTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured when the card is bound, so a tap opens the product at
                // that index, identified by its ID as a string.
                mCallback.navigateToProduct(products.get(position).getID().toString());
            }
        });

        // Passes the product's own old and current price; the helper decides how the two text
        // views show them.
        ItemViewUtil.setPriceView(products.get(position).getOldPrice(), products.get(position).getPrice(), holder.itemOldPrice, holder.itemPrice);

        if (CommonUtils.isSoldOut(products.get(position))) {
            holder.soldoutLabel.setVisibility(View.VISIBLE);
        } else {
            holder.soldoutLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Caps the count at six: 10 products give 6, 4 give 4, and a null list gives 0.
        int temSize = 0;
        if (products != null) {
            temSize = products.size() > 6 ? 6 : products.size();
        }
        return temSize;
    }

    /**
     * Looks up the card's child views once per inflated view, so binding does no further lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView itemTitle;
        private TextView itemPrice;
        private TextView itemOldPrice;
        private ImageView itemImage;
        private AppCompatTextView soldoutLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.block_collection_carousel_item_image);
            itemTitle = itemView.findViewById(R.id.block_collection_carousel_item_title);
            itemPrice = itemView.findViewById(R.id.block_collection_carousel_item_new_price);
            itemOldPrice = itemView.findViewById(R.id.block_collection_carousel_item_old_price);
            soldoutLabel = itemView.findViewById(R.id.block_collection_carousel_item_sold_out);
        }
    }
}
