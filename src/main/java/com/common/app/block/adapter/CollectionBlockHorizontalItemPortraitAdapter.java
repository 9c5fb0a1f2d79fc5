/*
 * Binds up to six products into portrait-style cards in a horizontal RecyclerView. Unlike the
 * screen-fraction sizing of the landscape adapter, cards have a fixed size in density-independent
 * units: 150 dp wide, 1.97 times as tall, with a 6 dp left margin. Binding takes its image scale
 * type from CommonUtils, centers the title, loads the first image through Glide, and shows the
 * sold-out state and the first variant's prices. A tap goes to the host context, if that context
 * implements NavigationInterface.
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
 * CollectionBlockHorizontalItemPortraitAdapter class for the logic of the single item view
 */
public class CollectionBlockHorizontalItemPortraitAdapter extends RecyclerView.Adapter<CollectionBlockHorizontalItemPortraitAdapter.SingleItemRowHolder> {

    private static int numberOfPreviewItems = 4;
    private ArrayList<ProductModel> itemsList = new ArrayList<>();
    private Context mContext = null;
    private DisplayMetrics mDm = null;
    private NavigationInterface mCallback = null;

    CollectionBlockHorizontalItemPortraitAdapter(Context context, ArrayList<ProductModel> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
        if (context instanceof NavigationInterface) {
            mCallback = (NavigationInterface) context;
        }
        mDm = new DisplayMetrics();
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_collection_item_portrait, null);

        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDm);
        float density = mContext.getResources().getDisplayMetrics().density;
        // Example: a density of 2.0 gives a card of 300 by 591 px and a 12 px left margin.
        int width = (int) (150 * density);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, (int) (width * 1.97));

        layoutParams.setMargins((int) (6 * density), 0, 0, 0);

        v.setLayoutParams(layoutParams);

        return new SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder singleItemRowHolder, int i) {
        singleItemRowHolder.bind(itemsList.get(i), i, mCallback);
    }

    @Override
    public int getItemCount() {
        // Caps the count at six, and returns zero when the list is null.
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

            // The label width is an eighth of the screen width read just before this holder was
            // built.
            int width = mDm.widthPixels / 8;
            this.label.setWidth(width);
        }

        void bind(final ProductModel singleItem, int position, final NavigationInterface callback) {
            image.setVisibility(View.VISIBLE);
            productTitle.setText(singleItem.getTitle());

            // The scale type comes from one shared setting, rather than from the image URL as in
            // the landscape adapter.
            image.setScaleType(CommonUtils.getItemListContentMode());
            productTitle.setGravity(Gravity.CENTER);

            if (ObjectUtil.isNotEmpty(singleItem.getImages())) {
                Glide.with(mContext).load(singleItem.getImages()[0]).into(image);
            } else {
                // Clearing the view's pending Glide request keeps a recycled card from showing its
                // previous product's image.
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
                    // The product ID is turned into a string for navigation; the product is the
                    // one bound to this card.
                    callback.navigateToProduct(singleItem.getID().toString());
                }
            });
        }
    }
}
