/*
 * Backs a horizontal list of collection tiles: the adapter shows at most ten collections from the
 * list it is given, sizes each tile in density-independent units, and lets the row holder fill it
 * in. Binding picks the tile picture in this order: the collection's own image, then the first
 * preview product's main image, then the title's first letter over the primary color. Tapping a
 * tile passes the collection ID as a string to the context's navigation callback. The context must
 * be an Activity, since view creation casts it to one.
 */
package com.common.app.block.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.app.Integrations.IntegrationUtil;
import com.common.app.R;
import com.common.app.managers.interfaces.NavigationInterface;
import com.common.app.model.SingleCollectionModel;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ObjectUtil;

import java.util.ArrayList;

public class CollectionListBlockItemPortraitAdapter extends RecyclerView.Adapter<CollectionListBlockItemPortraitAdapter.SingleItemRowHolder>{

    /**
     * Held by reference, not copied; onBindViewHolder and getItemCount read the caller's list
     * directly.
     */
    private ArrayList<SingleCollectionModel> itemsList = new ArrayList<>();
    private Context mContext = null;
    private DisplayMetrics mDm = null;
    /**
     * Upper bound on tiles shown; being static, it is shared by every adapter instance.
     */
    private static int numberOfPreviewItems = 10;
    private NavigationInterface mCallback = null;

    CollectionListBlockItemPortraitAdapter(Context context, ArrayList<SingleCollectionModel> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
        // Stays null unless the context implements NavigationInterface; bind hands it to every
        // row's click handler.
        if(mContext instanceof NavigationInterface)
            mCallback = (NavigationInterface) mContext;
        mDm = new DisplayMetrics();
    }

    @NonNull
    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.block_collection_list_item_portrait, null);

        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(mDm);

        // Worked example: at density 2.0 a tile is 168 by 252 px with a 24 px top margin, while
        // the 10 px side margins are raw pixels and do not scale.
        float density = mContext.getResources().getDisplayMetrics().density;
        // Set component width and height according to the screen density
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                (int)(84*density),
                (int)(126*density));
        lp.setMargins(10,(int)(12*density),10,0);
        v.setLayoutParams(lp);

        return new SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SingleItemRowHolder singleItemRowHolder, int i) {
        singleItemRowHolder.bind(itemsList.get(i), i, mCallback);
    }

    @Override
    public int getItemCount() {
        if(ObjectUtil.isNull(itemsList)) return 0;
        // Caps the count: 15 collections give 10 tiles, 4 give 4, and a null list gives 0.
        return (numberOfPreviewItems < itemsList.size())? numberOfPreviewItems  : itemsList.size();
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView title = null;
        protected TextView initialTitle = null;
        protected ImageView image;

        SingleItemRowHolder(View view) {
            super(view);

            this.image = view.findViewById(R.id.block_collection_list_item_image);
            this.title = view.findViewById(R.id.block_collection_list_item_title);
            this.initialTitle = view.findViewById(R.id.block_collection_list_item_title_initial);

        }

        void bind(SingleCollectionModel singleItem, int i, NavigationInterface callback) {

            if(i > numberOfPreviewItems){
                title.setVisibility(View.GONE);
                image.setVisibility(View.GONE);

                itemView.setOnClickListener(view -> {

                    callback.navigateToCollection(singleItem.getID().toString());
                });

                return;
            }

            title.setVisibility(View.VISIBLE);
            if(IntegrationUtil.getInstance(mContext).isSupportPortrait())
                image.setVisibility(View.VISIBLE);
            else
                image.setVisibility(View.VISIBLE);

            title.setText(singleItem.getTitle());

            if(ObjectUtil.isNotNull(singleItem.getImage())){

                // Hides the letter that a recycled holder may still show from an earlier fallback
                // binding.
                initialTitle.setVisibility(View.INVISIBLE);
                Glide.with(mContext)
                        .load(singleItem.getImage())
                        .into(image);
            }else if(ObjectUtil.isNotEmpty(singleItem.getPreviewProducts())
                    && ObjectUtil.isNotEmpty(singleItem.getPreviewProducts().get(0).getMainImage())){

                // Reached when the collection has no image but has preview products and the first
                // one's main image is non-empty; only that first product is used.
                initialTitle.setVisibility(View.INVISIBLE);
                Glide.with(mContext)
                        .load(singleItem.getPreviewProducts().get(0).getMainImage())
                        .into(image);
            }else{

                // With neither image, the first letter of the title is shown over a primary-color
                // fill, as in CollectionListBlockItemAdapter.
                initialTitle.setText(singleItem.getTitle().toUpperCase().substring(0, 1));
                initialTitle.setVisibility(View.VISIBLE);
                // Cancels any Glide load still pending on this recycled view, so it cannot replace
                // the color fill set next.
                Glide.with(mContext).clear(image);
                image.setImageDrawable(new ColorDrawable(CommonUtils.getPrimaryColor()));
            }

            // The lambda captures this binding's model, so a recycled holder navigates to
            // whichever collection was bound last.
            itemView.setOnClickListener(view -> {

                callback.navigateToCollection(singleItem.getID().toString());
            });
        }

    }

}
