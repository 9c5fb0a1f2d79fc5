/*
 * Binds ProductModel entries to portrait product cards in a RecyclerView, sized so that two cards
 * share the screen width after density-scaled margins. onCreateViewHolder refreshes the shared mDm
 * metrics and sizes the card before creating the holder, whose constructor reads the screen width.
 * bind sets the image scale type and title centering, then fills in the title, the first image or
 * a placeholder, the sold-out badge, and the first variant's prices. A tap sends the product ID to
 * the NavigationInterface taken from the context.
 */
package com.common.app.block.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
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

public class CollectionBlockVerticalDoubleItemPortraitAdapter extends RecyclerView.Adapter<CollectionBlockVerticalDoubleItemPortraitAdapter.SingleItemRowHolder> {

    /**
     * May become null through the constructor; getItemCount then reports no rows.
     */
    private ArrayList<ProductModel> itemsList = new ArrayList<>();
    private Context mContext = null;
    /**
     * Filled in onCreateViewHolder and read by each holder's constructor, so that refresh has to
     * happen before a holder is built.
     */
    private DisplayMetrics mDm = null;
    /**
     * Null unless the context implements NavigationInterface.
     */
    private NavigationInterface mCallback = null;

    CollectionBlockVerticalDoubleItemPortraitAdapter(Context context, ArrayList<ProductModel> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
        if (context instanceof NavigationInterface)
            this.mCallback = (NavigationInterface) context;

        mDm = new DisplayMetrics();
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The null parent drops the layout's root params, which the code replaces below; mContext
        // must be an Activity for the next cast.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_collection_item_portrait, null);
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDm);
        // Density converts dp to pixels: 12 dp becomes 36 px at density 3.
        float scale = mContext.getResources().getDisplayMetrics().density;
        float displayMargin = 12 * scale;
        // The width left after three 12 dp margins is halved: at 1080 px and density 3, 1080 − 36
        // − 72 = 972, cast to int and then integer-divided by 2, giving 486.
        int itemSize = (int) (mDm.widthPixels - displayMargin - (2 * displayMargin)) / 2;
        // Height is 1.85 times the width: 486 × 1.85 = 899.1, truncated to 899.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(itemSize, (int) (itemSize * 1.85));
        // Margins scale with density: 6 dp on the left and 19 dp at the bottom, i.e. 18 px and 57
        // px at density 3.
        lp.setMargins((int) (6 * scale), 0, 0, (int) (19 * scale));
        v.setLayoutParams(lp);
        // The holder reads mDm, which is refreshed above.
        return new SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {
        holder.bind(itemsList.get(i), i , mCallback);
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows.
        return (null != itemsList ? itemsList.size() : 0);
    }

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
            // Uses the width just refreshed by onCreateViewHolder: 1080 / 8 = 135 px.
            this.label.setWidth(mDm.widthPixels / 8);
        }

        /**
         * Every view is reset on each bind because the holder may have shown another product
         * before; index is unused.
         */
        void bind(final ProductModel singleItem, int index, final NavigationInterface callback){
            this.image.setVisibility(View.VISIBLE);
            this.productTitle.setText(singleItem.getTitle());
            // The scale type comes from CommonUtils, not from the image URL, and is applied on
            // each bind.
            this.image.setScaleType(CommonUtils.getItemListContentMode());
            this.productTitle.setGravity(Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL);
            // Only the first image is loaded, without Picasso's fade-in.
            if (ObjectUtil.isNotEmpty(singleItem.getImages())) {
                Picasso.with(mContext)
                        .load(singleItem.getImages()[0])
                        .noFade()
                        .into(this.image);
            }
            else {
                // Cancelling the recycled view's pending load keeps a slower earlier request from
                // overwriting the placeholder.
                Picasso.with(mContext).cancelRequest(this.image);
                this.image.setImageResource(R.drawable.no_product_image);
            }

            // Both branches set visibility, so a recycled card never inherits another product's
            // sold-out badge.
            if (CommonUtils.isSoldOut(singleItem))
                this.soldoutLabel.setVisibility(View.VISIBLE);
            else
                this.soldoutLabel.setVisibility(View.GONE);

            // Reads get(0) twice, so the product must have at least one variant.
            ItemViewUtil.setPriceView(singleItem.getVariants().get(0).getOldPrice(), singleItem.getVariants().get(0).getPrice(), this.oldPrice, this.newPrice);

            // Re-registered per bind so a tap opens the product currently shown.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fails if mCallback was left null because the context was not a
                    // NavigationInterface.
                    callback.navigateToProduct(singleItem.getID().toString());
                }
            });
        }
    }
}
