/*
 * Binds each SubMenu to a row showing its name and an image, and sends row taps to the hosting
 * screen's MenuInterface. The image comes from the sub menu's own URL when it has one; otherwise
 * it comes from MenuCollectionManager's image for the sub menu's collection id. The host can
 * refresh that image later by calling notifyDataSetChanged.
 */
package com.common.app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.app.JCurveApp;
import com.common.app.R;
import com.common.app.utils.ObjectUtil;

import java.util.ArrayList;

public class SubMenuAdapter extends RecyclerView.Adapter<SubMenuAdapter.SingleItemRowHolder> {

    private ArrayList<SubMenu> menuModel;
    private Context mContext;
    /**
     * Set only when the context passed in implements MenuInterface, as SubMenuActivity does. The
     * click handler calls it without checking for null.
     */
    private MenuInterface mCallback = null;

    public SubMenuAdapter(Context context, ArrayList<SubMenu> menuModel) {
        // The list is kept by reference, so changes the host makes show up after
        // notifyDataSetChanged.
        this.menuModel = menuModel;
        this.mContext = context;

        if (mContext instanceof MenuInterface) {
            mCallback = (MenuInterface) context;
        }

    }

    @Override
    public SubMenuAdapter.SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_single_item_layout, null);
        return new SubMenuAdapter.SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(SubMenuAdapter.SingleItemRowHolder holder, int i) {
        holder.bind(menuModel.get(i),i,mCallback);
    }

    @Override
    public int getItemCount() {
        return (menuModel.size());
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView categoryName;
        protected ImageView categoryImage;
        protected ImageView arrowImage;

        SingleItemRowHolder(View view) {
            super(view);

            this.categoryName = (TextView) view.findViewById(R.id.categoryName);
            this.categoryImage = (ImageView) view.findViewById(R.id.categoryImageView);
            // Center-crop is set once here, so every bound image fills the view and its edges are
            // cut off.
            categoryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.arrowImage =  (ImageView)view.findViewById(R.id.categoryRightArrow);
        }


        void bind(final SubMenu model, final int itemPosition, final MenuInterface callback) {
            this.categoryName.setText(model.getName());
            // The arrow is hidden on every row, whatever the item is.
            arrowImage.setVisibility(View.GONE);


            // Image priority: the sub menu's own URL first, then the collection's image looked up
            // by id. When the id is null, an empty URL is loaded, which clears a recycled row.
            if(ObjectUtil.isNotEmpty(model.menu_imageUrl)){
                Glide.with(JCurveApp.getAppContext())
                        .load(model.menu_imageUrl)
                        .into(categoryImage);
            }else{
                // Without a menu image, fall back to the cached collection image
                if(ObjectUtil.isNotNull(model.id)){
                    // Reads the shared manager's cache at bind time, so rows show collection
                    // images that arrived after the list was first drawn.
                    String selectedCollectionImg = MenuCollectionManager.getInstance().getOptimalMenuImageForCollectionId(model.id);

                    if(ObjectUtil.isNotNull(selectedCollectionImg)) {
                        Glide.with(JCurveApp.getAppContext())
                                .load(selectedCollectionImg)
                                .into(categoryImage);
                    }else{
                        Glide.with(JCurveApp.getAppContext())
                                .load("")
                                .into(categoryImage);
                    }
                }else{
                    Glide.with(JCurveApp.getAppContext())
                            .load("")
                            .into(categoryImage);
                }
            }


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the adapter's mCallback field rather than the callback parameter. A tap
                    // always opens the collection for the bound sub menu's id.
                    mCallback.navigateToCollection(model.getId());
                }
            });
        }
    }
}
