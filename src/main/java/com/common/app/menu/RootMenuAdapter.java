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

/**
 * Binds each RootMenu of a MenuModel to a row showing its name, an image and an arrow. The image
 * comes from the entry's own URL, then the cached collection image for its id, then its first
 * submenu's URL or cached collection image. Row taps are passed to the context's MenuInterface:
 * entries with submenus open them, and the others open their collection.
 */
public class RootMenuAdapter extends RecyclerView.Adapter<RootMenuAdapter.SingleItemRowHolder> {

    private MenuModel menuModel;
    private Context mContext;
    /**
     * Set only when the context implements MenuInterface; the click handlers call it without a
     * check, so the hosting context must implement it.
     */
    private MenuInterface mCallback = null;

    public RootMenuAdapter(Context context, MenuModel menuModel) {
        this.menuModel = menuModel;
        this.mContext = context;
        if (context instanceof MenuInterface) {
            mCallback = (MenuInterface) context;
        }
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_single_item_layout, null);
        return new SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {
        RootMenu rootMenuModel = menuModel.getMenus().get(i);
        holder.bind(rootMenuModel,i,mCallback);
    }

    @Override
    public int getItemCount() {
        return menuModel.getMenus().size();
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView categoryName;
        protected ImageView categoryImage;
        protected ImageView arrowImage;

        SingleItemRowHolder(View view) {
            super(view);
            this.categoryName = (TextView) view.findViewById(R.id.categoryName);
            this.categoryImage = (ImageView) view.findViewById(R.id.categoryImageView);
            categoryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.arrowImage = (ImageView) view.findViewById(R.id.categoryRightArrow);
        }

        void bind(RootMenu model, int position, MenuInterface callback){
            categoryName.setText(model.getName());

            // Each branch that finds no image still issues a Glide load into the view, so a
            // recycled row's earlier image request is replaced rather than left showing another
            // entry's picture.
            if(ObjectUtil.isNotEmpty(model.menu_imageUrl)){
                Glide.with(JCurveApp.getAppContext()).load( model.menu_imageUrl).into(categoryImage);
            }else{
                // A root with an id shows the URL that MenuCollectionManager cached for that
                // collection, or nothing until the fetch completes and the activity refreshes the
                // list.
                if (ObjectUtil.isNotNull(model.id)){
                    String collectionImgUrl = MenuCollectionManager.getInstance().getOptimalMenuImageForCollectionId(model.id);
                    if(ObjectUtil.isNotNull(collectionImgUrl))
                        Glide.with(JCurveApp.getAppContext()).load( collectionImgUrl).into(categoryImage);
                    else
                        Glide.with(JCurveApp.getAppContext()).load( "").into(categoryImage);

                }else {
                    //서브메뉴가 있는경우
                    if(ObjectUtil.isNotEmpty(model.submenu)){
                        // Without its own id, a root uses its first submenu, e.g. submenu
                        // ("Shirts", id "c1", no URL) leads to a cache lookup for "c1".
                        SubMenu submenuItem= model.submenu.get(0);

                        if(ObjectUtil.isNotEmpty(submenuItem.menu_imageUrl)){ //서브메뉴의 image url
                            Glide.with(JCurveApp.getAppContext()).load( submenuItem.menu_imageUrl).into(categoryImage);
                        }
                        else{
                            if (ObjectUtil.isNotNull(submenuItem.id)){
                                String collectionImgUrl = MenuCollectionManager.getInstance().getOptimalMenuImageForCollectionId(submenuItem.id);
                                if(ObjectUtil.isNotNull(collectionImgUrl))
                                    Glide.with(JCurveApp.getAppContext()).load( collectionImgUrl).into(categoryImage);
                                else
                                    Glide.with(JCurveApp.getAppContext()).load( "").into(categoryImage);
                            }
                            else
                                Glide.with(JCurveApp.getAppContext()).load( "").into(categoryImage);

                        }
                    }
                    else
                        Glide.with(JCurveApp.getAppContext()).load( "").into(categoryImage);
                }
            }

            // The arrow marks entries that open a submenu and is shown only when the submenu list
            // is non-empty.
            if(ObjectUtil.isNotEmpty(model.getSubmenu())){
                if(model.getSubmenu().size()>0)
                    arrowImage.setVisibility(View.VISIBLE);
                else
                    arrowImage.setVisibility(View.INVISIBLE);
            }else
                arrowImage.setVisibility(View.INVISIBLE);

            // Listeners are set on every bind because recycled holders otherwise keep the previous
            // entry's action. The check here matches the arrow's, so an entry showing an arrow
            // opens its submenu and any other entry opens its collection by id.
            if(ObjectUtil.isNotEmpty(model.getSubmenu()) && model.getSubmenu().size()>0){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.navigateToSubMenu(model.getSubmenu(), model.name);

                    }
                });
            }
            else{
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.navigateToCollection( model.getId());

                    }
                });
            }

        }
    }

}
