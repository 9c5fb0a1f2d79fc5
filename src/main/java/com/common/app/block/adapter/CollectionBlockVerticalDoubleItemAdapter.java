/*
 * Binds a list of ProductModel entries to fixed-size product cards in a RecyclerView.
 * onCreateViewHolder inflates each card and sizes it from the current screen width. The holder
 * caches its child views, and bind fills in the title, first image, sold-out badge and prices for
 * one product. The mDm metrics object is shared: onCreateViewHolder refreshes it before building
 * each holder, and the holder constructor reads its width. Tapping a card passes the product ID to
 * the NavigationInterface taken from the context at construction.
 */
package com.common.app.block.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.block.utility.ItemViewUtil;
import com.common.app.managers.interfaces.NavigationInterface;
import com.common.app.model.ProductModel;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ObjectUtil;
import com.common.app.views.CustomCompatTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CollectionBlockVerticalDoubleItemAdapter extends RecyclerView.Adapter<CollectionBlockVerticalDoubleItemAdapter.SingleItemRowHolder> {

    /**
     * Replaced by the caller's list in the constructor and may end up null, which getItemCount
     * turns into an empty adapter.
     */
    private ArrayList<ProductModel> itemsList = new ArrayList<>();
    private Context mContext = null;
    /**
     * Reused screen metrics; they stay empty until onCreateViewHolder fills them, so widthPixels
     * is only meaningful after that call.
     */
    private DisplayMetrics mDm = null;
    /**
     * Stays null when the context does not implement NavigationInterface; onBindViewHolder hands
     * it to every card's click listener.
     */
    private NavigationInterface mCallback = null;

    /**
     * Keeps a reference to the caller's list, so later changes to that list show up here once the
     * adapter is notified.
     */
    CollectionBlockVerticalDoubleItemAdapter(Context context, ArrayList<ProductModel> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
        if (context instanceof NavigationInterface)
            this.mCallback = (NavigationInterface) context;

        mDm = new DisplayMetrics();
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // A null parent means the layout root's own params are dropped, so explicit params are set
        // below; the cast on the next line requires the context to be an Activity.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_collection_item, null);
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDm);
        // Card width is 44% of the screen width: on a 1080 px screen, 1080 × 0.44 = 475.2,
        // truncated to 475.
        int itemSize = (int) (mDm.widthPixels * 0.44);
        // Height keeps a 1.35 ratio to width: 475 × 1.35 = 641.25, truncated to 641 px.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(itemSize, (int) (itemSize * 1.35));
        // These margins are raw pixels, not dp.
        lp.setMargins(6, 0, 6, 0);
        v.setLayoutParams(lp);
        // Built after the metrics refresh because the holder constructor sizes its label from
        // mDm.widthPixels.
        return new SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {
        holder.bind(itemsList.get(i), i , mCallback);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never reads from it.
        return (null != itemsList ? itemsList.size() : 0);
    }

    /**
     * Caches one card's child views; the label id must exist in the layout, or the constructor's
     * setWidth call throws.
     */
    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView productTitle = null;
        protected ImageView image = null;
        protected CustomCompatTextView oldPrice = null;
        protected CustomCompatTextView newPrice = null;
        protected TextView label = null;
        protected CustomCompatTextView soldoutLabel = null;

        SingleItemRowHolder(View view){
            super(view);
            this.productTitle = view.findViewById(R.id.productTitle);
            this.image = view.findViewById(R.id.itemImage);
            this.oldPrice = view.findViewById(R.id.oldPrice);
            this.newPrice = view.findViewById(R.id.newPrice);
            this.label = view.findViewById(R.id.label);
            this.soldoutLabel = view.findViewById(R.id.itemSoldoutLabel);
            // The label is one eighth of the screen width, e.g. 1080 / 8 = 135 px.
            this.label.setWidth(mDm.widthPixels / 8);
        }

        /**
         * Holders are recycled across products, so every view is set explicitly on each bind; the
         * index argument is not read.
         */
        void bind(final ProductModel singleItem, int index, final NavigationInterface callback){
            this.image.setVisibility(View.VISIBLE);
            this.productTitle.setText(singleItem.getTitle());
            // Only the first entry of the images array is displayed.
            if (ObjectUtil.isNotEmpty(singleItem.getImages())) {
                // The shared "no image" placeholder is centered instead of scaled to fit
                if (singleItem.getImages()[0].equals("https://firebasestorage.googleapis.com/v0/b/sample-store.appspot.com/o/common%2Fplaceholder%2Fno_image.png?alt=media&token=YOUR_TOKEN_HERE"))
                    this.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                else
                    this.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // noFade skips Picasso's fade-in so the image appears at once.
                Picasso.with(mContext)
                        .load(singleItem.getImages()[0])
                        .noFade()
                        .into(this.image);
            }
            else {
                // Cancelling any pending load for this recycled view stops an earlier product's
                // request from replacing the placeholder set next.
                Picasso.with(mContext).cancelRequest(this.image);
                this.image.setImageResource(R.drawable.no_product_image);
            }

            // Set both ways so a recycled card does not keep a badge from a sold-out product.
            if (CommonUtils.isSoldOut(singleItem))
                this.soldoutLabel.setVisibility(View.VISIBLE);
            else
                this.soldoutLabel.setVisibility(View.GONE);

            // Prices come from the first variant only, so every product needs at least one variant
            // or get(0) throws.
            ItemViewUtil.setPriceView(singleItem.getVariants().get(0).getOldPrice(), singleItem.getVariants().get(0).getPrice(), this.oldPrice, this.newPrice);

            // A new listener on each bind captures the current product instead of the one the card
            // showed before.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // callback is mCallback, which is null when the context is not a
                    // NavigationInterface.
                    callback.navigateToProduct(singleItem.getID().toString());
                }
            });
        }
    }
}
