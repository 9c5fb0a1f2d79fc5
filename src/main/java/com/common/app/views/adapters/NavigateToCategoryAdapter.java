/*
 * Shows a list of collections as clickable rows, each with a title and an image, and passes a
 * tapped collection's ID to the hosting context for navigation. The constructor keeps the caller's
 * list and, when the context implements NavigationInterface, keeps that context as the callback.
 * onBindViewHolder looks up the collection at the position and passes it to the row holder's bind,
 * which picks the image and sets the click listener. The row holder is an inner class so that it
 * can use the adapter's context for image loading and drawables.
 */
package com.common.app.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.managers.interfaces.NavigationInterface;
import com.common.app.model.CollectionModel;
import com.common.app.model.ProductModel;
import com.common.app.utils.ObjectUtil;

import java.util.ArrayList;

public class NavigateToCategoryAdapter extends RecyclerView.Adapter<NavigateToCategoryAdapter.SingleItemRowHolder> {

    private Context mContext;
    private NavigationInterface mCallback = null;
    /**
     * The caller's list is held by reference, so the row count and content follow whatever the
     * caller puts in it, and getItemCount reads its size on each call.
     */
    private ArrayList<CollectionModel> collections;

    public NavigateToCategoryAdapter(Context context, ArrayList<CollectionModel> collectionList) {
        this.collections = collectionList;
        this.mContext = context;

        // The callback is set only when the context itself implements NavigationInterface;
        // otherwise it keeps its null default.
        if (context instanceof NavigationInterface) {
            mCallback = (NavigationInterface) context;
        }
    }

    @Override
    public NavigateToCategoryAdapter.SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so it is created detached and RecyclerView attaches
        // it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_single_item_layout, null);
        return new NavigateToCategoryAdapter.SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(NavigateToCategoryAdapter.SingleItemRowHolder singleItemRowHolder, int position) {
        CollectionModel singleItem = collections.get(position);

        singleItemRowHolder.bind(singleItem, position, mCallback);
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView categoryName;
        protected ImageView categoryImage;

        SingleItemRowHolder(View view) {
            super(view);

            this.categoryName = (TextView) view.findViewById(R.id.categoryName);
            this.categoryImage = (ImageView) view.findViewById(R.id.categoryImageView);
        }

        /**
         * The image is chosen in three steps. The collection's own image is used when it is
         * non-null. Otherwise the main image of the first preview product is used when the preview
         * list is non-empty, that product is non-null and its URL is non-empty. In any other case
         * the blank logo is shown. For example, a collection with a null image whose first preview
         * product has an empty main image gets the blank logo.
         */
        void bind(CollectionModel singleItem, int position, NavigationInterface callback) {
            if (singleItem.getImage() != null) {
                Glide.with(mContext).load(singleItem.getImage()).into(categoryImage);
            } else if(ObjectUtil.isNotEmpty(singleItem.getPreviewProducts())){
                ProductModel product = singleItem.getPreviewProducts().get(0);
                if (ObjectUtil.isNotNull(product)) {
                    String imageUrl = product.getMainImage();
                    if (ObjectUtil.isNotEmpty(imageUrl)) {
                        Glide.with(mContext).load(imageUrl).into(categoryImage);
                    } else {
                        categoryImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.blank_logo));
                    }
                } else {
                    categoryImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.blank_logo));
                }
            } else {
                // Every fallback path sets the blank logo explicitly because holders are recycled,
                // and without it a row could keep the picture of the collection it showed before.
                categoryImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.blank_logo));
            }
            this.categoryName.setText(singleItem.getTitle());

            // A new listener is set on each bind so that a tap always refers to the collection
            // this recycled row is showing now, and the collection's ID is passed in its string
            // form.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.navigateToCollection(singleItem.getID().toString());
                }
            });
        }
    }
}
