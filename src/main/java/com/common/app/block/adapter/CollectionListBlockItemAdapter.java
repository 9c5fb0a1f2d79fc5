/*
 * Shows at most numberOfPreviewItems collections as circular thumbnails with titles in a
 * RecyclerView. getItemCount caps the rows, onCreateViewHolder sizes each cell from the screen
 * width it refreshes into mDm, and bind loads the collection image with Glide. When a collection
 * has no image, bind shows the title's first letter over a circle filled with the primary colour
 * instead. Tapping a cell passes the collection ID to the NavigationInterface taken from the
 * context.
 */
package com.common.app.block.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.managers.interfaces.NavigationInterface;
import com.common.app.model.SingleCollectionModel;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ObjectUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CollectionListBlockItemAdapter extends RecyclerView.Adapter<CollectionListBlockItemAdapter.SingleItemRowHolder> {

    private ArrayList<SingleCollectionModel> itemsList = new ArrayList<>();
    private Context mContext = null;
    private DisplayMetrics mDm = null;
    private NavigationInterface mCallback = null;
    /**
     * Preview limit; it is static, so all instances share it, and getItemCount and bind both
     * compare against it.
     */
    private static int numberOfPreviewItems = 10;

    CollectionListBlockItemAdapter(Context context, ArrayList<SingleCollectionModel> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
        if (context instanceof NavigationInterface)
            this.mCallback = (NavigationInterface) context;

        mDm = new DisplayMetrics();
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The null parent drops the root params, so new ones are set below; mContext must be an
        // Activity for the cast.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.block_collection_list_item, null);
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDm);
        // A fifth of the screen width wide and half of it tall: 216 × 540 px on a 1080 px screen.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(mDm.widthPixels / 5, mDm.widthPixels / 2);
        // Ten raw pixels on each side, not scaled by density.
        lp.setMargins(10, 0, 10, 0);
        v.setLayoutParams(lp);
        return new SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {
        holder.bind(itemsList.get(i), i , mCallback);
    }

    @Override
    public int getItemCount() {
        if (ObjectUtil.isNull(itemsList))
            return 0;

        // The smaller of the limit and the list size: 25 collections give 10 rows, 4 give 4.
        return (numberOfPreviewItems < itemsList.size() ? numberOfPreviewItems : itemsList.size());
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView title = null;
        /**
         * Shows one letter in place of an image when the collection has none.
         */
        protected TextView initialTitle = null;
        protected CircleImageView image;

        SingleItemRowHolder(View view){
            super(view);
            this.image = view.findViewById(R.id.block_collection_list_item_image);
            this.title = view.findViewById(R.id.block_collection_list_item_title);
            this.initialTitle = view.findViewById(R.id.block_collection_list_item_title_initial);
        }

        void bind(final SingleCollectionModel singleItem, int index, final NavigationInterface callback){

            // Past the limit, the title and image are hidden, but a tap still opens the
            // collection; the early return skips the rest of the binding.
            if (index > numberOfPreviewItems) {
                this.title.setVisibility(View.GONE);
                this.image.setVisibility(View.GONE);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.navigateToCollection(singleItem.getID().toString());
                    }
                });
                return;
            }

            // Restores views that the branch above may have hidden on a recycled holder.
            this.title.setVisibility(View.VISIBLE);
            this.image.setVisibility(View.VISIBLE);

            this.title.setText(singleItem.getTitle());
            if (ObjectUtil.isNotNull(singleItem.getImage())) {
                // INVISIBLE hides the letter but keeps its space in the layout.
                this.initialTitle.setVisibility(View.INVISIBLE);
                Glide.with(mContext)
                        .load(singleItem.getImage())
                        .into(this.image);
            }
            else {
                // Upper-cases the title, then takes its first character: "shoes" shows "S"; an
                // empty title makes substring throw.
                this.initialTitle.setText(singleItem.getTitle().toUpperCase().substring(0, 1));
                this.initialTitle.setVisibility(View.VISIBLE);
                // Clearing cancels any Glide load left from the holder's previous collection, so
                // it cannot replace the colour fill set next.
                Glide.with(mContext).clear(this.image);
                this.image.setImageDrawable(new ColorDrawable(CommonUtils.getPrimaryColor()));
            }

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the collection ID as a string; callback is null when the context is
                    // not a NavigationInterface.
                    callback.navigateToCollection(singleItem.getID().toString());
                }
            });
        }
    }
}
