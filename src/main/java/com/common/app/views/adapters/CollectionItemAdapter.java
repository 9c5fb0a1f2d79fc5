/*
 * Shows a list of products as fixed-size cards in a RecyclerView, with layout and sizing chosen by
 * the portrait and quick-add settings read from IntegrationUtil. onCreateViewHolder picks the card
 * layout, measures the screen into mDm and sizes each card from its width. The row holder then
 * reads mDm to size its label, so measuring must happen before a holder is built. bind fills a
 * holder from one ProductModel: title, first image, sold-out label, the first variant's prices,
 * and a tap that hands the product ID to the NavigationInterface context. Outside portrait, inside
 * CollectionItemsActivity with quick add on, a button either adds the product to the cart through
 * the QuickAddInterface context or opens the product page.
 */
package com.common.app.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.app.Integrations.IntegrationUtil;
import com.common.app.R;
import com.common.app.activities.CollectionItemsActivity;
import com.common.app.block.utility.ItemViewUtil;
import com.common.app.managers.DataManager;
import com.common.app.managers.interfaces.NavigationInterface;
import com.common.app.managers.interfaces.QuickAddInterface;
import com.common.app.model.ProductModel;
import com.common.app.utils.CommonUtils;
import com.common.app.views.CustomCompatTextView;

import java.util.ArrayList;

public class CollectionItemAdapter extends RecyclerView.Adapter<CollectionItemAdapter.SingleItemRowHolder> {


    private final static String SHOP_CURRENCY = DataManager.getInstance().getShopCurrency();
    private ArrayList<ProductModel> productList = new ArrayList<>();
    private Context mContext = null;
    /**
     * Filled with the screen size in onCreateViewHolder and read again by each holder's
     * constructor.
     */
    private DisplayMetrics mDm = null;
    /**
     * Both callbacks stay null unless the context itself implements the matching interface; row
     * taps call the navigation one, so the context must implement NavigationInterface.
     */
    private NavigationInterface mCallback = null;
    private QuickAddInterface mCallbackForQuickAdd = null;

    public CollectionItemAdapter(Context context, ArrayList<ProductModel> productList) {
        // The caller's list is kept as given, so changes made to it later show up once the adapter
        // is notified.
        this.productList = productList;
        this.mContext = context;

        if (context instanceof NavigationInterface) {
            mCallback = (NavigationInterface) context;
        }

        if (context instanceof QuickAddInterface) {
            mCallbackForQuickAdd = (QuickAddInterface) context;
        }

        mDm = new DisplayMetrics();

    }

    /**
     * Requires the context to be an Activity, since the screen width comes from its window
     * manager.
     */
    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View viewLayout = null;

        if (IntegrationUtil.getInstance(mContext).isSupportPortrait()) {
            viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_collection_item_portrait, null);
        } else {
            viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_collection_item, null);
        }

        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDm);
        int extraHeight = 0;

        // extra room for the quick add button
        if (IntegrationUtil.getInstance(mContext).isSupportQuickAdd()) {
            extraHeight = 50;
        }

        ConstraintLayout.LayoutParams lp = null;

        if (IntegrationUtil.getInstance(mContext).isSupportPortrait()) {
            float density = (mContext.getResources().getDisplayMetrics().density);
            float margin = 12 * density;

            // Two columns: three margins of 12 dp are taken from the screen width and the rest is
            // halved. At 1080 px and density 3, the margin is 36, so the card is (1080 − 108) / 2
            // = 486 px wide and 486 × 1.85 ≈ 899 px tall.
            int widthPixels = (int) (mDm.widthPixels - (margin) - 2 * (margin)) / 2;

            lp = new ConstraintLayout.LayoutParams(widthPixels,
                    (int) ((widthPixels) * 1.85));
            lp.setMargins((int) (6 * density), 0, 0, (int) (19 * density));

        } else {

            // One card is 44% of the screen width: 1080 px gives 475 px wide and (int)(475 × 1.38)
            // + 50 = 655 + 50 = 705 px tall with quick add on.
            int widthPixels = (int) (mDm.widthPixels * 0.44);

            lp = new ConstraintLayout.LayoutParams(widthPixels,
                    (int) ((widthPixels) * 1.38) + extraHeight);
            // These margins are raw pixels, unlike the density-scaled ones in the portrait branch.
            lp.setMargins(12, 0, 12, 35);
        }

        viewLayout.setLayoutParams(lp);

        return new SingleItemRowHolder(viewLayout);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int position) {

        holder.bind(productList.get(position), position, mCallback);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }


    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView productTitle = null;
        protected ImageView image = null;
        protected CustomCompatTextView oldPrice = null;
        protected CustomCompatTextView newPrice = null;
        protected TextView label = null;
        protected TextView soldoutLabel = null;
        protected AppCompatButton quickAddButton = null;

        /**
         * Portrait layouts don't look up a quick-add button, so quickAddButton stays null there
         * and bind only touches it outside portrait.
         */
        SingleItemRowHolder(View view) {
            super(view);
            this.productTitle = (TextView) view.findViewById(R.id.productTitle);
            this.image = (ImageView) view.findViewById(R.id.itemImage);
            this.oldPrice = (CustomCompatTextView) view.findViewById(R.id.oldPrice);
            this.newPrice = (CustomCompatTextView) view.findViewById(R.id.newPrice);
            this.label = (TextView) view.findViewById(R.id.label);
            this.soldoutLabel = (TextView) view.findViewById(R.id.itemSoldoutLabel);

            if (!IntegrationUtil.getInstance(mContext).isSupportPortrait()) {
                this.quickAddButton = (AppCompatButton) view.findViewById(R.id.quickAddButton);
            }
            // Relies on mDm already holding the screen metrics from onCreateViewHolder.
            label.setWidth(mDm.widthPixels / 8);
        }


        void bind(final ProductModel singleItem, int position, final NavigationInterface callback) {

            // Holders are recycled, so the previous product's image, prices and label are cleared
            // before the new one is bound; the label stays hidden.
            image.setVisibility(View.GONE);
            oldPrice.setText("");
            newPrice.setText("");

            label.setVisibility(View.GONE);

            {
                image.setVisibility(View.VISIBLE);
                // bind product title
                productTitle.setText(singleItem.getTitle());

                if (singleItem.getImages().length > 0) {
                    // When the first image is exactly this fixed address it is scaled
                    // CENTER_INSIDE, and any other image FIT_CENTER; in portrait both are replaced
                    // further down.
                    if (singleItem.getImages()[0].equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/common%2Fplaceholder%2Fno_image.png?alt=media&token=YOUR_TOKEN")) {
                        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    } else {
                        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    Glide.with(mContext).load(singleItem.getImages()[0]).into(image);
                } else {
                    // Clearing the Glide request stops an earlier, still-loading image from
                    // landing in this recycled view over the fallback drawable.
                    Glide.with(mContext).clear(image);
                    image.setImageResource(R.drawable.no_product_image);
                }

                //sold label
                boolean isSoldout = CommonUtils.isSoldOut(singleItem);

                // Set both ways so a recycled row never keeps the sold-out label of an earlier
                // product.
                if (isSoldout) {
                    this.soldoutLabel.setVisibility(View.VISIBLE);
                } else {
                    this.soldoutLabel.setVisibility(View.GONE);
                }
                // Prices come only from the first variant, so each product needs at least one
                // variant or get(0) throws.
                ItemViewUtil.setPriceView(singleItem.getVariants().get(0).getOldPrice(), singleItem.getVariants().get(0).getPrice(), this.oldPrice, this.newPrice);
            }

            // Replaced on every bind, so a recycled row opens the product it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.navigateToProduct(singleItem.getID().toString());
                }
            });

            if (IntegrationUtil.getInstance(mContext).isSupportPortrait()) {
                // Runs after the image branch above, so in portrait this scale type is the one
                // that holds.
                image.setScaleType(CommonUtils.getItemListContentMode());
                productTitle.setGravity(Gravity.CENTER);
            } else {
                if (mContext instanceof CollectionItemsActivity && IntegrationUtil.getInstance(mContext).isSupportQuickAdd()) {
                    ViewGroup.LayoutParams layoutParams = quickAddButton.getLayoutParams();

                    float density = (mContext.getResources().getDisplayMetrics().density);
                    // The button height is fixed at 30 dp, converted to pixels by the screen
                    // density.
                    layoutParams.height = (int) (30 * density);

                    quickAddButton.setLayoutParams(layoutParams);
                    quickAddButton.setVisibility(View.VISIBLE);

                    // An available product gets an enabled button that passes it to
                    // quickAddToCart. Otherwise the button turns grey, shows the sold-out text and
                    // opens the product page, as the row itself does.
                    if (singleItem.isAvailableForSale()) {
                        quickAddButton.setEnabled(true);
                        quickAddButton.setText(R.string.quick_add_text);
                        quickAddButton.setBackgroundColor(CommonUtils.getButtonColor());
                        quickAddButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCallbackForQuickAdd.quickAddToCart(singleItem);

                            }
                        });
                    } else {
                        quickAddButton.setEnabled(true);
                        quickAddButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_500));
                        quickAddButton.setText(R.string.soldout_text);
                        quickAddButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callback.navigateToProduct(singleItem.getID().toString());
                            }
                        });
                    }

                } else {
                    // Outside CollectionItemsActivity, or with quick add off, the button is
                    // hidden.
                    quickAddButton.setVisibility(View.GONE);
                }
            }
        }
    }
}
