/*
 * Binds up to six products into a horizontal RecyclerView of cards that are a third of the screen
 * wide and 1.5 times as tall. onCreateViewHolder refills shared display metrics before building
 * each view holder, and the holder reads those metrics to size its label. Binding shows the title,
 * the first image through Glide, the sold-out state and the first variant's prices. It also sends
 * a tap to the host's NavigationInterface.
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

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.block.utility.ItemViewUtil;
import com.common.app.managers.interfaces.NavigationInterface;
import com.common.app.model.ProductModel;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ObjectUtil;
import com.common.app.views.CustomCompatTextView;

import java.util.ArrayList;

/**
 * CollectionBlockHorizontalItemAdapter class for the logic of the single item view
 */
public class CollectionBlockHorizontalItemAdapter extends RecyclerView.Adapter<CollectionBlockHorizontalItemAdapter.SingleItemRowHolder> {

    private ArrayList<ProductModel> itemsList = new ArrayList<>();
    private Context mContext = null;
    private static int numberOfPreviewItems = 4;
    /**
     * A reused buffer, refilled in onCreateViewHolder and read by the holder's constructor.
     */
    private DisplayMetrics mDm = null;
    private NavigationInterface mCallback = null;

    public CollectionBlockHorizontalItemAdapter(Context context, ArrayList<ProductModel> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
        if (context instanceof NavigationInterface) {
            mCallback = (NavigationInterface) context;
        }
        mDm = new DisplayMetrics();
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the layout params set below are the only size the item
        // gets.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_collection_item, null);


        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDm);
        // A 1080 px wide display gives cards of 360 by 540 px, with a 10 px margin on the left and
        // right.
        int width = mDm.widthPixels / 3;
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, (int) (width * 1.5));

        layoutParams.setMargins(10, 0, 10, 0);

        v.setLayoutParams(layoutParams);
        return new SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder singleItemRowHolder, int i) {
        singleItemRowHolder.bind(itemsList.get(i), i, mCallback);
    }

    @Override
    public int getItemCount() {
        // The same cap: at most six items, and zero when the list is null.
        return (null != itemsList ? itemsList.size() > 6 ? 6 : itemsList.size() : 0);
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView productTitle = null;
        protected ImageView image = null;
        protected CustomCompatTextView oldPrice = null;
        protected CustomCompatTextView newPrice = null;
        protected TextView label = null;
        protected CustomCompatTextView soldoutLabel = null;

        SingleItemRowHolder(View view) {
            super(view);
            this.productTitle = view.findViewById(R.id.productTitle);
            this.image = view.findViewById(R.id.itemImage);
            this.oldPrice = view.findViewById(R.id.oldPrice);
            this.newPrice = view.findViewById(R.id.newPrice);
            this.label = view.findViewById(R.id.label);
            this.soldoutLabel = view.findViewById(R.id.itemSoldoutLabel);

            // mDm was filled just before this holder was built; a 1080 px wide display gives a 135
            // px label.
            int width = mDm.widthPixels / 8;
            this.label.setWidth(width);
        }

        void bind(final ProductModel singleItem, int position, final NavigationInterface callback) {
            // Visibility and content are reset on every bind because holders are reused for other
            // products.
            image.setVisibility(View.VISIBLE);
            productTitle.setText(singleItem.getTitle());

            if (ObjectUtil.isNotEmpty(singleItem.getImages())) {
                // An image equal to this exact URL string is not scaled up; any other image is
                // fitted with FIT_CENTER.
                if (singleItem.getImages()[0].equals("https://firebasestorage.googleapis.com/v0/b/sample-shop.example/o/common%2Fplaceholder%2Fno_image.png?alt=media&token=YOUR_STORAGE_TOKEN")) {
                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                Glide.with(mContext).load(singleItem.getImages()[0]).into(image);
            } else {
                // Clearing a pending Glide request stops a recycled view from showing the previous
                // product's image.
                Glide.with(mContext).clear(image);
                image.setImageResource(R.drawable.no_product_image);
            }

            if (CommonUtils.isSoldOut(singleItem)) {
                soldoutLabel.setVisibility(View.VISIBLE);
            } else {
                soldoutLabel.setVisibility(View.GONE);
            }

            // Prices come from the first variant, so each bound product needs at least one
            // variant.
            ItemViewUtil.setPriceView(singleItem.getVariants().get(0).getOldPrice(), singleItem.getVariants().get(0).getPrice(), oldPrice, newPrice);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.navigateToProduct(singleItem.getID().toString());

                }
            });
        }
    }
}
