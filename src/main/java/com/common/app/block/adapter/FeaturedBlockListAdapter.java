/*
 * Turns a mixed list of content-block objects into a RecyclerView feed with one row per block. The
 * constructor filters the incoming list into itemList through checkValidBlock. getItemViewType
 * then maps each kept object's class, and for collections its display type, to an integer code.
 * onCreateViewHolder uses that code to inflate a layout and wrap it in the matching holder,
 * choosing a portrait layout for some block kinds when IntegrationUtil reports portrait support.
 * onBindViewHolder switches on the same code and hands off to one initLayoutFor… method per kind.
 * Row taps are routed through the NavigationInterface taken from the context.
 */
package com.common.app.block.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.common.app.Integrations.IntegrationUtil;
import com.common.app.JCurveApp;
import com.common.app.R;
import com.common.app.block.model.BasicBlock;
import com.common.app.block.model.CollectionBannerBlock;
import com.common.app.block.model.CollectionBlock;
import com.common.app.block.model.CollectionListBlock;
import com.common.app.block.model.CountDownBannerBlock;
import com.common.app.block.model.CustomBannerBlock;
import com.common.app.block.model.ProductBlock;
import com.common.app.block.model.PromoCodeBlock;
import com.common.app.block.model.SlideShowBlock;
import com.common.app.block.utility.ItemViewUtil;
import com.common.app.managers.interfaces.NavigationInterface;
import com.common.app.utils.COUNTDOWN.CountdownView;
import com.common.app.utils.COUNTDOWN.DynamicConfig;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ObjectUtil;
import com.common.app.utils.ToastFactory;
import com.common.app.views.CustomCompatTextView;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;
import com.synnapps.carouselview.ViewListener;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.Date;

/**
 * The three methods getItemViewType, onCreateViewHolder and onBindViewHolder must agree on every
 * type code, because the bind step casts the holder blindly on the strength of that code.
 */
public class FeaturedBlockListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType. RecyclerView uses them to pick and recycle
     * holders, so each value must stay distinct; their numeric order has no meaning.
     */
    private static final int TYPE_COLLECTION_CAROUSEL_BLOCK = 6;
    private static final int TYPE_COUNTDOWN_BANNER_BLOCK = 11;
    private static final int TYPE_SLIDESHOW_BLOCK = 12;
    private static final int TYPE_CUSTOM_BANNER_BLOCK = 7;
    private static final int TYPE_COLLECTION_VERTICAL_SINGLE_BLOCK = 4;
    private static final int TYPE_COLLECTION_VERTICAL_DOUBLE_BLOCK = 5;
    private static final int TYPE_COLLECTION_HORIZONTAL_BLOCK = 3;
    private static final int TYPE_PROMOCODE_BLOCK = 1;
    private static final int TYPE_COLLECTION_LIST_BLOCK = 9;
    private static final int TYPE_COLLECTION_BANNER_BLOCK = 8;
    private static final int TYPE_PRODUCT_BLOCK = 2;
    private static final int TYPE_ETC_BLOCK = 10;
    /**
     * Used for image loading, clipboard access, resource lookups and IntegrationUtil. The banner,
     * countdown and slideshow binders also cast it to Activity to read the screen width, so it
     * must be an Activity whenever those blocks are shown, or the cast throws ClassCastException.
     */
    private Context mContext = null;
    /**
     * Stays null unless the context implements NavigationInterface. Every click handler below
     * calls it without a check, so tapping a row only works when the context provides it.
     */
    private NavigationInterface navigationInterface = null;
    private int mCurrentBannerIndex = -1;
    /**
     * The filtered blocks in their original order. Positions given by RecyclerView index straight
     * into this list.
     */
    private ArrayList<Object> itemList;
    /**
     * Milliseconds in one hour, 60 × 60 × 1000 = 3,600,000. Used as the countdown's interval for
     * the urgency check.
     */
    private long OneHourAsMillSec = 3600000;
    /**
     * Milliseconds in one day, 24 × 3,600,000 = 86,400,000. A countdown with less than this left
     * gets the urgent background.
     */
    private long OneDayAsMillSec = 86400000;

    /**
     * The list must be filtered before the adapter is handed to a RecyclerView, since getItemCount
     * and every binder read itemList.
     */
    public FeaturedBlockListAdapter(Context context, ArrayList<Object> items) {
        this.mContext = context;
        // Builds itemList from the raw input. A null items list would throw here, because
        // checkValidBlock calls size() on it.
        checkValidBlock(items);
        if (context instanceof NavigationInterface) {
            navigationInterface = (NavigationInterface) context;
        }
    }

    /**
     * Replaces itemList with a new list that keeps only blocks the binders can draw, in input
     * order. PromoCode, CustomBanner, CollectionList and CollectionBanner blocks are always kept.
     * Product and Collection blocks need their inner model, a countdown must be running, and a
     * slideshow needs at least one slide. Null elements and any other class are dropped. For
     * example, [ProductBlock with null info, PromoCodeBlock, SlideShowBlock with 0 slides] becomes
     * [PromoCodeBlock]. The method does not notify the RecyclerView, so a caller that refilters
     * after attaching must do that itself.
     */
    public void checkValidBlock(ArrayList<Object> items) {
        itemList = new ArrayList<Object>();
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i);
            if (object instanceof ProductBlock) {
                ProductBlock productBlock = (ProductBlock) object;
                // A product block without product info is dropped here, because the binder passes
                // mSingleProductInfo to CommonUtils.isSoldOut.
                if (ObjectUtil.isNotNull(productBlock.mSingleProductInfo)) {
                    itemList.add(object);
                }
            } else if (object instanceof PromoCodeBlock) {
                itemList.add(object);
            } else if (object instanceof CollectionBlock) {
                CollectionBlock collectionBlock = (CollectionBlock) object;
                // Every collection binder calls getSingleCollectionModel() without a null check,
                // so this filter is what keeps them from failing.
                if (ObjectUtil.isNotNull(collectionBlock.getSingleCollectionModel())) {
                    itemList.add(object);
                }
            } else if (object instanceof CustomBannerBlock) {
                itemList.add(object);
            } else if (object instanceof CollectionListBlock) {
                itemList.add(object);
            } else if (object instanceof CollectionBannerBlock) {
                itemList.add(object);
            }
            else if (object instanceof CountDownBannerBlock) {
                CountDownBannerBlock countDownBannerBlock = (CountDownBannerBlock) object;

                // The start and expiry state is checked once, at filter time. A banner that
                // expires later stays in the list until checkValidBlock runs again.
                if (countDownBannerBlock.isStarted() && !countDownBannerBlock.isExpired()) {
                    itemList.add(object);
                }
            }
            else if (object instanceof SlideShowBlock) {
                SlideShowBlock slideShowBlock = (SlideShowBlock) object;
                // An empty slideshow is dropped rather than shown as a zero-page carousel.
                if(slideShowBlock.getSlideShowCount() > 0) {
                    itemList.add(object);
                }
            }
        }
    }

    /**
     * Looks up the promo title and code views once, when the holder is created. Both the portrait
     * and the standard promo layout must define these ids, since either one may be inflated for
     * this holder.
     */
    static class ViewHolderPromoCodeBlock extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView code;

        public ViewHolderPromoCodeBlock(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.promocode_title);
            code = (TextView) v.findViewById(R.id.promocode_code);
        }
    }

    /**
     * Holds the product-card views. It is also reused for TYPE_ETC_BLOCK rows, which only fill the
     * two text fields.
     */
    static class ViewHolderProductBlock extends RecyclerView.ViewHolder {

        public ImageView productImage;
        public TextView soldOutLabel;
        public TextView productMarketingMsg;
        public TextView productTitle;
        public TextView productPrice;
        public TextView productOldPrice;

        public ViewHolderProductBlock(View v) {
            super(v);
            productMarketingMsg = (TextView) v.findViewById(R.id.product_block_marketing_title);
            productTitle = (TextView) v.findViewById(R.id.product_block_title);
            productImage = (ImageView) v.findViewById(R.id.product_block_image);
            productPrice = (TextView) v.findViewById(R.id.product_block_price);
            productOldPrice = (TextView) v.findViewById(R.id.product_block_old_price);
            soldOutLabel = (TextView) v.findViewById(R.id.product_block_sold_out_label);
        }
    }

    /**
     * One horizontal RecyclerView holds the collection entries. Both collection-list layouts must
     * contain this id.
     */
    static class ViewHolderCollectionListBlock extends RecyclerView.ViewHolder {
        public RecyclerView collectionListRecycleView;

        public ViewHolderCollectionListBlock(View v) {
            super(v);
            collectionListRecycleView = (RecyclerView) v.findViewById(R.id.block_collecton_list_recycler_view_list);
        }
    }

    /**
     * Title, preview-product list and "view all" button for a horizontally scrolling collection.
     * The portrait and standard layouts must share these ids, or findViewById returns null and
     * binding fails.
     */
    static class ViewHolderCollectionHorizontalBlock extends RecyclerView.ViewHolder {
        public TextView collectionTitle;
        public RecyclerView collectionRecycleView;
        public Button collectionViewAllButton;

        public ViewHolderCollectionHorizontalBlock(View v) {
            super(v);
            collectionTitle = (TextView) v.findViewById(R.id.block_collecton_horizontal_collection_title);
            collectionRecycleView = (RecyclerView) v.findViewById(R.id.block_collecton_horizontal_recycler_view_list);
            collectionViewAllButton = (Button) v.findViewById(R.id.block_collecton_horizontal_view_all);
        }
    }

    /**
     * Same three views as the horizontal holder, looked up under the vertical-double ids. Both
     * layout variants must define them.
     */
    static class ViewHolderCollectionVerticalDoubleBlock extends RecyclerView.ViewHolder {
        public TextView collectionTitle;
        public RecyclerView collectionRecycleView;
        public Button collectionViewAllButton;

        public ViewHolderCollectionVerticalDoubleBlock(View v) {
            super(v);
            collectionTitle = (TextView) v.findViewById(R.id.block_collecton_vertical_double_collection_title);
            collectionRecycleView = (RecyclerView) v.findViewById(R.id.block_collecton_vertical_double_recycler_view_list);
            collectionViewAllButton = (Button) v.findViewById(R.id.block_collecton_vertical_double_view_all);
        }
    }

    /**
     * Same three views under the vertical-single ids. Both layout variants must define them.
     */
    static class ViewHolderCollectionVerticalSingleBlock extends RecyclerView.ViewHolder {
        public TextView collectionTitle;
        public RecyclerView collectionRecycleView;
        public Button collectionViewAllButton;

        public ViewHolderCollectionVerticalSingleBlock(View v) {
            super(v);
            collectionTitle = (TextView) v.findViewById(R.id.block_collecton_vertical_single_collection_title);
            collectionRecycleView = (RecyclerView) v.findViewById(R.id.block_collecton_vertical_single_recycler_view_list);
            collectionViewAllButton = (Button) v.findViewById(R.id.block_collecton_vertical_single_view_all);
        }
    }

    /**
     * The banner image is sized and loaded at bind time. The holder only keeps the reference.
     */
    static class ViewHolderCustomBannerBlock extends RecyclerView.ViewHolder {
        public ImageView bannerImage;

        public ViewHolderCustomBannerBlock(View v) {
            super(v);
            bannerImage = (ImageView) v.findViewById(R.id.custombanner_block_image);
        }
    }

    /**
     * Carousel that pages through collection banners. It is filled through a ViewListener at bind
     * time, not through child views in the layout.
     */
    static class ViewHolderCollectionBannerBlock extends RecyclerView.ViewHolder {
        public CarouselView collectionBannerSlider;

        public ViewHolderCollectionBannerBlock(View v) {
            super(v);
            collectionBannerSlider = (CarouselView) v.findViewById(R.id.block_collection_banner_slider);
        }
    }

    /**
     * Carousel for slideshow images, filled the same way as the collection banner slider.
     */
    static class ViewHolderSlideShowBlock extends RecyclerView.ViewHolder {
        public CarouselView slideShowSlider;

        public ViewHolderSlideShowBlock(View v) {
            super(v);
            slideShowSlider = (CarouselView) v.findViewById(R.id.block_slideshow);
        }
    }


    /**
     * Banner image, event title and countdown timer. The timer's colour and listeners are reset on
     * every bind because holders are recycled.
     */
    static class ViewHolderCountDownBannerBlock extends RecyclerView.ViewHolder {
        public ImageView bannerImage;
        public CustomCompatTextView countDownTitleTextView;
        public CountdownView countDownTimerTextView;

        public ViewHolderCountDownBannerBlock(View v) {
            super(v);
            bannerImage = (ImageView) v.findViewById(R.id.countdown_block_image);
            countDownTitleTextView = v.findViewById(R.id.countdown_promotion_title);
            countDownTimerTextView = v.findViewById(R.id.countdown_time_label);
        }
    }

    /**
     * Holds a DiscreteScrollView that shows preview products as a carousel.
     */
    static class ViewHolderCollectionCarouselBlock extends RecyclerView.ViewHolder {
        public TextView collectionTitle;
        public Button collectionViewAllButton;
        DiscreteScrollView carouselView;
        ViewPager pager;

        public ViewHolderCollectionCarouselBlock(View v) {
            super(v);
            collectionTitle = (TextView) v.findViewById(R.id.block_collecton_carousel_collection_title);
            collectionViewAllButton = v.findViewById(R.id.block_collecton_carousel_view_all);
            carouselView = v.findViewById(R.id.block_collection_carousel_view);
            // The transformer is set once per holder, not per bind. The centred item is drawn at
            // full size (1.0) and items scale down toward 0.6 as they move from the centre, both
            // around the view's centre point.
            carouselView.setItemTransformer(new ScaleTransformer.Builder()
                    .setMaxScale(1.0f)
                    .setMinScale(0.6f)
                    .setPivotX(Pivot.X.CENTER)
                    .setPivotY(Pivot.Y.CENTER)
                    .build());
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while itemList is unset, so RecyclerView asks for no rows.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The instanceof chain runs in a fixed order, and the first class that matches decides the
        // code.
        Object object = itemList.get(position);

        if (object instanceof ProductBlock) {
            return TYPE_PRODUCT_BLOCK;
        } else if (object instanceof PromoCodeBlock) {
            return TYPE_PROMOCODE_BLOCK;
        } else if (object instanceof CollectionBlock) {
            CollectionBlock collectionBlock = (CollectionBlock) object;
            // getDisplayType() must not be null, because equalsIgnoreCase is called on it
            // directly.
            String displayType = collectionBlock.getDisplayType();

            // Matching ignores case. For example, "Vertical" with a double-row block gives 5
            // (TYPE_COLLECTION_VERTICAL_DOUBLE_BLOCK), and "VERTICAL" without one gives 4.
            if (displayType.equalsIgnoreCase("vertical")) {
                if (collectionBlock.isVerticalDoubleRowType()) {
                    return TYPE_COLLECTION_VERTICAL_DOUBLE_BLOCK;
                } else {
                    return TYPE_COLLECTION_VERTICAL_SINGLE_BLOCK;
                }
            } else if (displayType.equalsIgnoreCase("horizontal")) {
                return TYPE_COLLECTION_HORIZONTAL_BLOCK;
            } else {
                // Any display type other than vertical or horizontal, including an empty string,
                // falls through to the carousel layout.
                return TYPE_COLLECTION_CAROUSEL_BLOCK;
            }
        } else if (object instanceof CustomBannerBlock) {
            return TYPE_CUSTOM_BANNER_BLOCK;
        } else if (object instanceof CollectionListBlock) {
            return TYPE_COLLECTION_LIST_BLOCK;
        } else if (object instanceof CollectionBannerBlock) {
            return TYPE_COLLECTION_BANNER_BLOCK;
        } else if (object instanceof CountDownBannerBlock) {
            return TYPE_COUNTDOWN_BANNER_BLOCK;
        } else if (object instanceof SlideShowBlock) {
            return TYPE_SLIDESHOW_BLOCK;
        } else {
            // Any other class gets TYPE_ETC_BLOCK, which onCreateViewHolder builds as a
            // product-card holder.
            return TYPE_ETC_BLOCK;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each branch inflates with attachToRoot false, because RecyclerView attaches the row
        // itself. The parent is still passed so the layout's own params are kept.
        if (viewType == TYPE_PROMOCODE_BLOCK) {
            int layout;

            // The portrait check is repeated for each kind that has two layouts: promo,
            // horizontal, vertical single, vertical double, collection list and collection banner.
            // Product, custom banner, countdown, carousel and slideshow have a single layout.
            if (IntegrationUtil.getInstance(mContext).isSupportPortrait()) {
                layout = R.layout.block_promocode_portrait;
            } else {
                layout = R.layout.block_promocode;
            }
            View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new ViewHolderPromoCodeBlock(v);
        } else if (viewType == TYPE_PRODUCT_BLOCK) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_product, parent, false);
            return new ViewHolderProductBlock(v);
        } else if (viewType == TYPE_COLLECTION_HORIZONTAL_BLOCK) {
            int layout;

            if (IntegrationUtil.getInstance(mContext).isSupportPortrait()) {
                layout = R.layout.block_collection_horizontal_portrait;
            } else {
                layout = R.layout.block_collection_horizontal;
            }
            View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new ViewHolderCollectionHorizontalBlock(v);
        } else if (viewType == TYPE_COLLECTION_VERTICAL_SINGLE_BLOCK) {
            int layout;

            if (IntegrationUtil.getInstance(mContext).isSupportPortrait()) {
                layout = R.layout.block_collection_vertical_single_portrait;
            } else {
                layout = R.layout.block_collection_vertical_single;
            }
            View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new ViewHolderCollectionVerticalSingleBlock(v);
        } else if (viewType == TYPE_COLLECTION_VERTICAL_DOUBLE_BLOCK) {
            int layout;

            if (IntegrationUtil.getInstance(mContext).isSupportPortrait()) {
                layout = R.layout.block_collection_vertical_double_portrait;
            } else {
                layout = R.layout.block_collection_vertical_double;
            }
            View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new ViewHolderCollectionVerticalDoubleBlock(v);
        } else if (viewType == TYPE_CUSTOM_BANNER_BLOCK) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_custom_banner, parent, false);
            return new ViewHolderCustomBannerBlock(v);
        } else if (viewType == TYPE_COUNTDOWN_BANNER_BLOCK) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_countdown_banner, parent, false);
            return new ViewHolderCountDownBannerBlock(v);
        }else if (viewType == TYPE_COLLECTION_LIST_BLOCK) {
            int layout;

            if (IntegrationUtil.getInstance(mContext).isSupportPortrait()) {
                layout = R.layout.block_collection_list_portrait;
            } else {
                layout = R.layout.block_collection_list;
            }
            View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new ViewHolderCollectionListBlock(v);
        } else if(viewType == TYPE_COLLECTION_CAROUSEL_BLOCK) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_collection_carousel, parent, false);
            return new ViewHolderCollectionCarouselBlock(v);
        } else if(viewType == TYPE_COLLECTION_BANNER_BLOCK) {
            int layout;

            if (IntegrationUtil.getInstance(mContext).isSupportPortrait()) {
                layout = R.layout.block_collection_banner_portrait;
            } else {
                layout = R.layout.block_collection_banner;
            }
            View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new ViewHolderCollectionBannerBlock(v);
        } else if(viewType == TYPE_SLIDESHOW_BLOCK){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_slideshow, parent, false);
            return new ViewHolderSlideShowBlock(v);
        }
        else {
            // Unknown codes, including TYPE_ETC_BLOCK, get the product layout and holder.
            // onBindViewHolder relies on this when it casts TYPE_ETC_BLOCK holders to
            // ViewHolderProductBlock.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_product, parent, false);
            return new ViewHolderProductBlock(v);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Switches on the holder's own type code rather than re-reading the item, so each cast
        // matches the holder class that onCreateViewHolder built for that code.
        switch (holder.getItemViewType()) {
            case TYPE_COLLECTION_HORIZONTAL_BLOCK:
                initLayoutForCollectionHorizontalBlock((ViewHolderCollectionHorizontalBlock) holder, position);
                break;
            case TYPE_COLLECTION_VERTICAL_SINGLE_BLOCK:
                initLayoutForCollectionVerticalSingleBlock((ViewHolderCollectionVerticalSingleBlock) holder, position);
                break;
            case TYPE_COLLECTION_VERTICAL_DOUBLE_BLOCK:
                initLayoutForCollectionVerticalDoubleBlock((ViewHolderCollectionVerticalDoubleBlock) holder, position);
                break;
            case TYPE_PRODUCT_BLOCK:
                initLayoutForProductBlock((ViewHolderProductBlock) holder, position);
                break;
            case TYPE_PROMOCODE_BLOCK:
                initLayoutForPromoCodeBlock((ViewHolderPromoCodeBlock) holder, position);
                break;
            case TYPE_CUSTOM_BANNER_BLOCK:
                initLayoutForCustomBannerBlock((ViewHolderCustomBannerBlock) holder, position);
                break;
            case TYPE_COUNTDOWN_BANNER_BLOCK:
                initLayoutForViewHolderCountDownBannerBlock((ViewHolderCountDownBannerBlock) holder, position);
                break;
            case TYPE_COLLECTION_LIST_BLOCK:
                initLayoutForCollectionListBlock((ViewHolderCollectionListBlock) holder, position);
                break;
            case TYPE_COLLECTION_CAROUSEL_BLOCK:
                initLayoutForCollectionCarouselBlock((ViewHolderCollectionCarouselBlock) holder, position);
                break;
            case TYPE_COLLECTION_BANNER_BLOCK :
                initLayoutForCollectionBannerBlock((ViewHolderCollectionBannerBlock) holder, position);
                break;
            case TYPE_SLIDESHOW_BLOCK :
                initLayoutForSlideShowBlock((ViewHolderSlideShowBlock) holder, position);
                break;
            case TYPE_ETC_BLOCK:
                initLayoutForOtherBlock((ViewHolderProductBlock) holder, position);
                break;
            // A code with no case leaves the holder as it was.
            default:
                break;
        }
    }

    /**
     * Fills in the promo title and code, and makes the whole row copy the code to the clipboard.
     */
    private void initLayoutForPromoCodeBlock(final ViewHolderPromoCodeBlock holder, int position) {
        PromoCodeBlock promoCodeBlock = (PromoCodeBlock) itemList.get(position);
        holder.title.setText(promoCodeBlock.getPromoTitle());
        holder.code.setText(promoCodeBlock.getPromoCode());

        // The handler reads holder.code when tapped, so it copies whatever code is on screen at
        // that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // "promo_code" is only the clip's label; the copied text is the code itself.
                ClipData clip = ClipData.newPlainText("promo_code", holder.code.getText());
                clipboard.setPrimaryClip(clip);
                ToastFactory.show(mContext, "Copied!");
            }
        });
    }

    /**
     * Fills in a product card: texts, prices through ItemViewUtil, image, sold-out label and a tap
     * that opens the product.
     */
    private void initLayoutForProductBlock(final ViewHolderProductBlock productBlockHolder, int position) {
        final ProductBlock productBlock = (ProductBlock) itemList.get(position);

        productBlockHolder.productMarketingMsg.setText(productBlock.getMarketingTitle());
        productBlockHolder.productTitle.setText(productBlock.getProductTitle());

        ItemViewUtil.setPriceView(productBlock.getProductOldPrice(), productBlock.getProductPrice(), productBlockHolder.productOldPrice, productBlockHolder.productPrice);
        // When there is no image URL, any pending Glide load on this view is cleared first.
        // Otherwise a late load started for the block this recycled view showed before could
        // replace the placeholder.
        if (ObjectUtil.isNotEmpty(productBlock.getImage())) {
            Glide.with(mContext).load(productBlock.getImage()).into(productBlockHolder.productImage);
        } else {
            Glide.with(mContext).clear(productBlockHolder.productImage);
            productBlockHolder.productImage.setImageResource(R.drawable.no_product_image);
        }

        // Both branches set the label's visibility, because a recycled holder may still show the
        // label from a sold-out product.
        if (CommonUtils.isSoldOut(productBlock.mSingleProductInfo)) {
            productBlockHolder.soldOutLabel.setVisibility(View.VISIBLE);
        } else {
            productBlockHolder.soldOutLabel.setVisibility(View.GONE);
        }

        productBlockHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product id is read from the block captured for this bind, not from the
                // position, so later list changes do not move the target.
                navigationInterface.navigateToProduct(productBlock.getProductId());
            }
        });
    }

/**
 * Shows a block's collections in a horizontal strip and hides the strip when there are none.
 * getCollections() must not return null, since size() is called on it.
 */
private void initLayoutForCollectionListBlock(final ViewHolderCollectionListBlock collectionListBlockHolder, int position) {
    final CollectionListBlock collectionListBlock = (CollectionListBlock) itemList.get(position);
    final RecyclerView.Adapter adapter;

    // An empty list only hides the view. An adapter over the empty list is still set below.
    if (collectionListBlock.getCollections().size() == 0) {
        collectionListBlockHolder.collectionListRecycleView.setVisibility(View.GONE);
    } else {
        collectionListBlockHolder.collectionListRecycleView.setVisibility(View.VISIBLE);
    }

    // Both branches set the same fixed-size flag and horizontal LinearLayoutManager. Only the item
    // adapter class differs between portrait and standard.
    if (IntegrationUtil.getInstance(mContext).isSupportPortrait()) {
        adapter = new CollectionListBlockItemPortraitAdapter(mContext, collectionListBlock.getCollections());
        collectionListBlockHolder.collectionListRecycleView.setHasFixedSize(true);
        collectionListBlockHolder.collectionListRecycleView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        collectionListBlockHolder.collectionListRecycleView.setAdapter(adapter);
    } else {
        adapter = new CollectionListBlockItemAdapter(mContext, collectionListBlock.getCollections());
        collectionListBlockHolder.collectionListRecycleView.setHasFixedSize(true);
        collectionListBlockHolder.collectionListRecycleView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        collectionListBlockHolder.collectionListRecycleView.setAdapter(adapter);
    }
}


    /**
     * Fills in a horizontal collection row: title, "view all" tap, and a horizontal list of at
     * most 6 preview products. A fresh layout manager and adapter are set on every bind.
     */
    private void initLayoutForCollectionHorizontalBlock(final ViewHolderCollectionHorizontalBlock collectionHorizontalBlockHolder, int position) {
        final CollectionBlock collectionBlock = (CollectionBlock) itemList.get(position);
        final RecyclerView.Adapter adapter;

        collectionHorizontalBlockHolder.collectionTitle.setText(collectionBlock.getCollectionTitle());
        collectionHorizontalBlockHolder.collectionRecycleView.setHasFixedSize(true);

        collectionHorizontalBlockHolder.collectionViewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getId() must not be null, since toString() is called on it when the button is
                // tapped.
                navigationInterface.navigateToCollection(collectionBlock.getId().toString());
            }
        });

        // The portrait and standard branches differ only in the adapter class. The empty check,
        // the cap and the layout manager are the same.
        if (IntegrationUtil.getInstance(mContext).isSupportPortrait()) {

            collectionHorizontalBlockHolder.collectionRecycleView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            // With no preview products the list is hidden and no new adapter is set. The adapter
            // from an earlier bind of this recycled holder stays attached but is not visible.
            if (ObjectUtil.isEmpty(collectionBlock.getSingleCollectionModel().getPreviewProducts())) {
                collectionHorizontalBlockHolder.collectionRecycleView.setVisibility(View.GONE);

            } else {
                collectionHorizontalBlockHolder.collectionRecycleView.setVisibility(View.VISIBLE);
                // The preview is capped at 6 items. For example, 9 products become a new ArrayList
                // holding items 0–5, while 6 or fewer are passed as the model's own list.
                if (collectionBlock.getSingleCollectionModel().getPreviewProducts().size() > 6) {
                    // Copying the subList gives the adapter its own list, not a view backed by the
                    // model's list.
                    ArrayList singleProductInfoArrayList = new ArrayList<>(collectionBlock.getSingleCollectionModel().getPreviewProducts().subList(0, 6));
                    adapter = new CollectionBlockHorizontalItemPortraitAdapter(mContext, singleProductInfoArrayList);
                } else {
                    adapter = new CollectionBlockHorizontalItemPortraitAdapter(mContext, collectionBlock.getSingleCollectionModel().getPreviewProducts());
                }
                collectionHorizontalBlockHolder.collectionRecycleView.setAdapter(adapter);
            }
        } else {
            collectionHorizontalBlockHolder.collectionRecycleView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            if (ObjectUtil.isEmpty(collectionBlock.getSingleCollectionModel().getPreviewProducts())) {
                collectionHorizontalBlockHolder.collectionRecycleView.setVisibility(View.GONE);

            } else {
                collectionHorizontalBlockHolder.collectionRecycleView.setVisibility(View.VISIBLE);
                // Same cap of 6 as the portrait branch: more than 6 items are cut to the first 6.
                if (collectionBlock.getSingleCollectionModel().getPreviewProducts().size() > 6) {
                    ArrayList singleProductInfoArrayList = new ArrayList<>(collectionBlock.getSingleCollectionModel().getPreviewProducts().subList(0, 6));
                    adapter = new CollectionBlockHorizontalItemAdapter(mContext, singleProductInfoArrayList);
                } else {
                    adapter = new CollectionBlockHorizontalItemAdapter(mContext, collectionBlock.getSingleCollectionModel().getPreviewProducts());
                }
                collectionHorizontalBlockHolder.collectionRecycleView.setAdapter(adapter);
            }
        }
    }

    /**
     * Fills in a vertical two-column collection grid capped at 4 preview products, which fills at
     * most two rows of two.
     */
    private void initLayoutForCollectionVerticalDoubleBlock(final ViewHolderCollectionVerticalDoubleBlock collectionVerticalDoubleBlockHolder, int position) {

        final CollectionBlock collectionBlock = (CollectionBlock) itemList.get(position);
        final RecyclerView.Adapter adapter;

        collectionVerticalDoubleBlockHolder.collectionTitle.setText(collectionBlock.getCollectionTitle());

        collectionVerticalDoubleBlockHolder.collectionViewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationInterface.navigateToCollection(collectionBlock.getId().toString());
            }
        });

        if (IntegrationUtil.getInstance(mContext).isSupportPortrait()) {
            collectionVerticalDoubleBlockHolder.collectionRecycleView.setHasFixedSize(true);
            // A GridLayoutManager with 2 spans lays out items left to right, two per row.
            collectionVerticalDoubleBlockHolder.collectionRecycleView.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false));
            if (ObjectUtil.isEmpty(collectionBlock.getSingleCollectionModel().getPreviewProducts())) {
                collectionVerticalDoubleBlockHolder.collectionRecycleView.setVisibility(View.GONE);

            } else {
                collectionVerticalDoubleBlockHolder.collectionRecycleView.setVisibility(View.VISIBLE);
                // The cap is 4. For example, 7 products become items 0–3, laid out as 2 rows in
                // the 2-column grid.
                if (collectionBlock.getSingleCollectionModel().getPreviewProducts().size() > 4) {
                    ArrayList singleProductInfoArrayList = new ArrayList<>(collectionBlock.getSingleCollectionModel().getPreviewProducts().subList(0, 4));
                    adapter = new CollectionBlockVerticalDoubleItemPortraitAdapter(mContext, singleProductInfoArrayList);
                } else {
                    adapter = new CollectionBlockVerticalDoubleItemPortraitAdapter(mContext, collectionBlock.getSingleCollectionModel().getPreviewProducts());
                }
                collectionVerticalDoubleBlockHolder.collectionRecycleView.setAdapter(adapter);
            }
        } else {
            collectionVerticalDoubleBlockHolder.collectionRecycleView.setHasFixedSize(true);
            collectionVerticalDoubleBlockHolder.collectionRecycleView.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false));
            if (ObjectUtil.isEmpty(collectionBlock.getSingleCollectionModel().getPreviewProducts())) {
                collectionVerticalDoubleBlockHolder.collectionRecycleView.setVisibility(View.GONE);

            } else {
                collectionVerticalDoubleBlockHolder.collectionRecycleView.setVisibility(View.VISIBLE);
                // Same cap of 4 as the portrait branch.
                if (collectionBlock.getSingleCollectionModel().getPreviewProducts().size() > 4) {
                    ArrayList singleProductInfoArrayList = new ArrayList<>(collectionBlock.getSingleCollectionModel().getPreviewProducts().subList(0, 4));
                    adapter = new CollectionBlockVerticalDoubleItemAdapter(mContext, singleProductInfoArrayList);
                } else {
                    adapter = new CollectionBlockVerticalDoubleItemAdapter(mContext, collectionBlock.getSingleCollectionModel().getPreviewProducts());
                }
                collectionVerticalDoubleBlockHolder.collectionRecycleView.setAdapter(adapter);
            }
        }
    }

    /**
     * Fills in a vertical collection grid with 2 columns, capped at 2 preview products so it shows
     * a single row.
     */
    private void initLayoutForCollectionVerticalSingleBlock(final ViewHolderCollectionVerticalSingleBlock collectionVerticalSingleBlockHolder, int position) {

        final CollectionBlock collectionBlock = (CollectionBlock) itemList.get(position);
        final RecyclerView.Adapter adapter;

        collectionVerticalSingleBlockHolder.collectionTitle.setText(collectionBlock.getCollectionTitle());

        collectionVerticalSingleBlockHolder.collectionViewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationInterface.navigateToCollection(collectionBlock.getId().toString());
            }
        });

        // The fixed-size flag is set once, before the portrait check, because both branches need
        // it.
        collectionVerticalSingleBlockHolder.collectionRecycleView.setHasFixedSize(true);
        if (IntegrationUtil.getInstance(mContext).isSupportPortrait()) {
            collectionVerticalSingleBlockHolder.collectionRecycleView.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false));
            if (ObjectUtil.isEmpty(collectionBlock.getSingleCollectionModel().getPreviewProducts())) {
                collectionVerticalSingleBlockHolder.collectionRecycleView.setVisibility(View.GONE);

            } else {
                collectionVerticalSingleBlockHolder.collectionRecycleView.setVisibility(View.VISIBLE);

                // The cap is 2. For example, 5 products become items 0 and 1, one row in the
                // 2-span grid.
                if (collectionBlock.getSingleCollectionModel().getPreviewProducts().size() > 2) {
                    ArrayList singleProductInfoArrayList = new ArrayList<>(collectionBlock.getSingleCollectionModel().getPreviewProducts().subList(0, 2));
                    adapter = new CollectionBlockVerticalSingleItemPortraitAdapter(mContext, singleProductInfoArrayList);
                } else {
                    adapter = new CollectionBlockVerticalSingleItemPortraitAdapter(mContext, collectionBlock.getSingleCollectionModel().getPreviewProducts());
                }
                collectionVerticalSingleBlockHolder.collectionRecycleView.setAdapter(adapter);
            }
        } else {
            collectionVerticalSingleBlockHolder.collectionRecycleView.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false));
            if (ObjectUtil.isEmpty(collectionBlock.getSingleCollectionModel().getPreviewProducts())) {
                collectionVerticalSingleBlockHolder.collectionRecycleView.setVisibility(View.GONE);

            } else {
                collectionVerticalSingleBlockHolder.collectionRecycleView.setVisibility(View.VISIBLE);

                // Same cap of 2 as the portrait branch.
                if (collectionBlock.getSingleCollectionModel().getPreviewProducts().size() > 2) {
                    ArrayList singleProductInfoArrayList = new ArrayList<>(collectionBlock.getSingleCollectionModel().getPreviewProducts().subList(0, 2));
                    adapter = new CollectionBlockVerticalSingleItemAdapter(mContext, singleProductInfoArrayList);
                } else {
                    adapter = new CollectionBlockVerticalSingleItemAdapter(mContext, collectionBlock.getSingleCollectionModel().getPreviewProducts());
                }
                collectionVerticalSingleBlockHolder.collectionRecycleView.setAdapter(adapter);
            }
        }
    }

    /**
     * Loads the banner image, sets its tap action and sizes the row to screen width times the
     * banner's aspect ratio.
     */
    private void initLayoutForCustomBannerBlock(final ViewHolderCustomBannerBlock customBannerBlockHolder, int position) {
        final CustomBannerBlock customBannerBlock = (CustomBannerBlock) itemList.get(position);

        // With no image, the pending Picasso request is cancelled and the drawable cleared, so a
        // recycled row does not show or later receive the previous banner.
        if (ObjectUtil.isNotNull(customBannerBlock.getBannerImage())) {
            Picasso.with(mContext).load(customBannerBlock.getBannerImage()).noFade().into(customBannerBlockHolder.bannerImage);
        } else {
            Picasso.with(mContext).cancelRequest(customBannerBlockHolder.bannerImage);
            customBannerBlockHolder.bannerImage.setImageDrawable(null);
        }

        customBannerBlockHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action type is matched case-insensitively against three values. Any other
                // type makes the tap do nothing. getActionType() must not be null when tapped.
                if (customBannerBlock.getActionType().equalsIgnoreCase("view_collection")) {
                    navigationInterface.navigateToCollection(customBannerBlock.getActionValue().toString());
                } else if (customBannerBlock.getActionType().equalsIgnoreCase("view_web")) {
                    navigationInterface.navigateToWeb(customBannerBlock.getActionValue().toString());
                } else if (customBannerBlock.getActionType().equalsIgnoreCase("view_product")) {
                    navigationInterface.navigateToProduct(customBannerBlock.getActionValue().toString());
                }
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Height follows the block's ratio. For example, a 1080 px wide screen and ratio 0.5 give
        // 1080 × 0.5 = 540 px, truncated to an int.
        int height = (int) (width * customBannerBlock.getBannerRatio());

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);
        // The item view's layout params are replaced outright, so the width and height here
        // override the layout's own values.
        customBannerBlockHolder.itemView.setLayoutParams(layoutParams);

    }


    /**
     * Fills in a countdown banner: image, title, timer start, urgency colour, tap action and
     * sizes. Which timer branch runs depends on whether the event has a start date and an end
     * date.
     */
    private void initLayoutForViewHolderCountDownBannerBlock(final ViewHolderCountDownBannerBlock countDownBannerBlockHolder, int position) {
        final CountDownBannerBlock countDownBannerBlock = (CountDownBannerBlock) itemList.get(position);

        if (ObjectUtil.isNotNull(countDownBannerBlock.getBannerImage())) {
            Picasso.with(mContext).load(countDownBannerBlock.getBannerImage()).noFade().into(countDownBannerBlockHolder.bannerImage);
        } else {
            Picasso.with(mContext).cancelRequest(countDownBannerBlockHolder.bannerImage);
            countDownBannerBlockHolder.bannerImage.setImageDrawable(null);
        }

        // The title is cleared when empty, so a recycled row does not keep an earlier event's
        // title.
        if(ObjectUtil.isNotEmpty(countDownBannerBlock.getEventTitle())) {
            countDownBannerBlockHolder.countDownTitleTextView.setText(countDownBannerBlock.getEventTitle());
        } else {
            countDownBannerBlockHolder.countDownTitleTextView.setText("");
        }

        // A recycled timer view may still have the urgent colour of an earlier block.
        countDownBannerBlockHolder.countDownTimerTextView.dynamicShow(new DynamicConfig.Builder()
                .setBackgroundInfo(new DynamicConfig.BackgroundInfo().setColor(Color.DKGRAY)).build());

        // Returns the milliseconds from the current time to the event end, recomputed on every
        // call. Each call therefore reflects how much time has really passed, not the value
        // computed at bind.
        CountdownView.OnAttachedToWindowListener timeLeftOnAttach = new CountdownView.OnAttachedToWindowListener() {
            @Override
            public long onAttached() {
                Date now = new Date();

                return countDownBannerBlock.getEventEndDate().getTime() - now.getTime();
            }
        };

        // With a start date but no end date, neither branch below starts the timer or sets its
        // attach listener.
        if (ObjectUtil.isNotEmpty(countDownBannerBlock.getEventStartDate())) {

            if (ObjectUtil.isNotEmpty(countDownBannerBlock.getEventEndDate())) {

                // With both dates set, the timer starts at the time left from now to the end.
                long endDateAsMilliSeconds = countDownBannerBlock.getEventEndDate().getTime();
                // For example, an end date 2 hours away gives 7,200,000 ms.
                long timeRemained = (endDateAsMilliSeconds - new Date().getTime());

                countDownBannerBlockHolder.countDownTimerTextView.start(timeRemained);

                // Replaces the listener a recycled view may hold for an earlier block.
                countDownBannerBlockHolder.countDownTimerTextView.setOnAttachedToWindowListener(timeLeftOnAttach);
            }

        } else {

            // With no start date, the end date must be present: getTime() is called on it without
            // a check.
            Date now = new Date();

            long timeRemained = countDownBannerBlock.getEventEndDate().getTime() - now.getTime();
            // The urgency check here runs at bind time. For example, an end 20 hours away gives
            // 72,000,000 < 86,400,000, so the urgent colour is applied at once. An end 30 hours
            // away (108,000,000) keeps the default grey until the interval listener below sees
            // less than a day left.
            if (timeRemained < OneDayAsMillSec) {
                changeTimerBgAsUrgent(countDownBannerBlockHolder.countDownTimerTextView);
            }

            // Starts the timer with the time left just computed, the same way as the branch that
            // has both dates.
            countDownBannerBlockHolder.countDownTimerTextView.start(timeRemained);

            countDownBannerBlockHolder.countDownTimerTextView.setOnAttachedToWindowListener(timeLeftOnAttach);
        }

            // Same action-type routing as the custom banner: collection, web or product, matched
            // case-insensitively. Other types do nothing.
            countDownBannerBlockHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (countDownBannerBlock.getActionType().equalsIgnoreCase("view_collection")) {
                        navigationInterface.navigateToCollection(countDownBannerBlock.getActionValue().toString());
                    } else if (countDownBannerBlock.getActionType().equalsIgnoreCase("view_web")) {
                        navigationInterface.navigateToWeb(countDownBannerBlock.getActionValue().toString());
                    } else if (countDownBannerBlock.getActionType().equalsIgnoreCase("view_product")) {
                        navigationInterface.navigateToProduct(countDownBannerBlock.getActionValue().toString());
                    }
                }
            });

            // Registered with the one-hour constant. On each callback the timer switches to the
            // urgent colour once the reported remaining time is under one day. This covers
            // countdowns that were more than a day out when bound.
            countDownBannerBlockHolder.countDownTimerTextView.setOnCountdownIntervalListener(OneHourAsMillSec, new CountdownView.OnCountdownIntervalListener() {
                @Override
                public void onInterval(CountdownView countdownView, long timeRemained) {
                    if (timeRemained < OneDayAsMillSec) {
                        changeTimerBgAsUrgent(countdownView);
                    }
                }
            });

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = (int) (width * countDownBannerBlock.getBannerRatio());
        // The block adds space for the title and timer below the banner, scaled in whole steps of
        // width/360 using integer division. For example, width 1080 gives 3 × 203 = 609 px, and
        // width 1000 gives 2 × 203 = 406 px. With ratio 0.5 and width 1080 the row is 540 + 609 =
        // 1149 px.
        int blockViewHeight = height + (width/360)*203;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);
        // Only the banner image gets the ratio-based height. The whole row gets blockViewHeight
        // below.
        countDownBannerBlockHolder.bannerImage.setLayoutParams(layoutParams);

        // Hiding the image does not shrink the row, because blockViewHeight still includes the
        // banner height.
        if(countDownBannerBlock.hasImage()) {
            countDownBannerBlockHolder.bannerImage.setVisibility(View.VISIBLE);
        } else {
            countDownBannerBlockHolder.bannerImage.setVisibility(View.GONE);
        }

        ConstraintLayout.LayoutParams layoutBlockViewParams = new ConstraintLayout.LayoutParams(width, blockViewHeight);
        countDownBannerBlockHolder.itemView.setLayoutParams(layoutBlockViewParams);
    }

    /**
     * Sets the timer background to the app's jcurve_color_dark through dynamicShow. Each bind
     * switches it back to dark grey before its own urgency check, because this colour stays on a
     * recycled timer.
     */
    private void changeTimerBgAsUrgent(CountdownView countdownView) {

        DynamicConfig.Builder builder = new DynamicConfig.Builder();
        DynamicConfig.BackgroundInfo backgroundInfo = new DynamicConfig.BackgroundInfo();
        // The colour is resolved through the application context, not mContext.
        backgroundInfo.setColor(ContextCompat.getColor(JCurveApp.getAppContext(), R.color.jcurve_color_dark));

        builder.setBackgroundInfo(backgroundInfo);
        countdownView.dynamicShow(builder.build());
    }


    /**
     * Fills in a collection carousel: one page per collection info. A tap opens the collection
     * with the same index, and each page view is built on demand by a ViewListener.
     */
    private void initLayoutForCollectionBannerBlock(final ViewHolderCollectionBannerBlock viewHolder, int position) {
        final CollectionBannerBlock collectionBannerBlock = (CollectionBannerBlock) itemList.get(position);

        // getCollectionInfos() must not be null. An empty list hides the slider, but the page
        // count of 0 is still set below.
        if(collectionBannerBlock.getCollectionInfos().size() == 0) {
            viewHolder.collectionBannerSlider.setVisibility(View.GONE);
        } else {
            viewHolder.collectionBannerSlider.setVisibility(View.VISIBLE);
        }

        viewHolder.collectionBannerSlider.setPageCount(collectionBannerBlock.getCollectionInfos().size());
        viewHolder.collectionBannerSlider.setImageClickListener(new ImageClickListener() {
            @Override
            public void onClick(int i) {
                // The tapped page index is used on getCollectionIds(), so that list must line up
                // with getCollectionInfos() and be at least as long.
                navigationInterface.navigateToCollection(collectionBannerBlock.getCollectionIds().get(i).toString());
            }
        });

        // The listener is called once per page position and returns a newly inflated view each
        // time.
        ViewListener viewListener = new ViewListener() {
            @Override
            public View setViewForPosition(final int slidePosition) {

                View customView;

                if(IntegrationUtil.getInstance(mContext).isSupportPortrait()) {
                    // Inflating with a null parent drops the root's XML layout params, leaving the
                    // slider to size the page.
                    customView = LayoutInflater.from(JCurveApp.getAppContext()).inflate(R.layout.block_collection_banner_item_portrait, null);
                } else {
                    customView = LayoutInflater.from(JCurveApp.getAppContext()).inflate(R.layout.block_collection_banner_item, null);
                }

                TextView tv = (TextView) customView.findViewById(R.id.collection_block_textview);
                ImageView iv = (ImageView) customView.findViewById(R.id.collection_block_imageview);

                if(ObjectUtil.isNotEmpty(collectionBannerBlock.getCollectionInfos().get(slidePosition).getImage())) {
                    Picasso.with(mContext).load(collectionBannerBlock.getCollectionInfos().get(slidePosition).getImage()).noFade().fit().centerCrop().into(iv);
                } else {
                    // Pages without an image alternate between two placeholders. For example,
                    // positions 0 and 2 get the first, and 1 and 3 get the second, each stretched
                    // with FIT_XY over the primary colour.
                    if (slidePosition % 2 == 0) {
                        iv.setImageResource(R.drawable.no_colleciton_image_one);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        iv.setImageResource(R.drawable.no_collection_image_two);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    iv.setBackgroundColor(CommonUtils.getPrimaryColor());
                }

                tv.setText(collectionBannerBlock.getCollectionInfos().get(slidePosition).getTitle());
                // Sets the same indicator gravity again on every page build; it has no per-page
                // effect.
                viewHolder.collectionBannerSlider.setIndicatorGravity(Gravity.CENTER|Gravity.BOTTOM);
                return customView;
            }
        };
        viewHolder.collectionBannerSlider.setViewListener(viewListener);
    }


    /**
     * Fills in an image slideshow. Each slide has its own action, and the row is sized to screen
     * width times the slideshow ratio.
     */
    private void initLayoutForSlideShowBlock(final ViewHolderSlideShowBlock viewHolder, int position) {
        final SlideShowBlock slideShowBannerBlock = (SlideShowBlock) itemList.get(position);

        // checkValidBlock only keeps slideshows with a count above 0, so the GONE branch only runs
        // if the count changes after filtering.
        if(slideShowBannerBlock.getSlideShowCount() == 0) {
            viewHolder.slideShowSlider.setVisibility(View.GONE);
        } else {
            viewHolder.slideShowSlider.setVisibility(View.VISIBLE);
        }

        viewHolder.slideShowSlider.setPageCount(slideShowBannerBlock.getSlideShowCount());
        viewHolder.slideShowSlider.setImageClickListener(new ImageClickListener() {
            @Override
            public void onClick(int i) {
                // Actions are looked up per slide index, with the same three case-insensitive
                // types as the banners. Other types do nothing.
                if (slideShowBannerBlock.getActionType(i).equalsIgnoreCase("view_collection")) {
                    navigationInterface.navigateToCollection(slideShowBannerBlock.getActionValue(i).toString());
                } else if (slideShowBannerBlock.getActionType(i).equalsIgnoreCase("view_web")) {
                    navigationInterface.navigateToWeb(slideShowBannerBlock.getActionValue(i).toString());
                } else if (slideShowBannerBlock.getActionType(i).equalsIgnoreCase("view_product")) {
                    navigationInterface.navigateToProduct(slideShowBannerBlock.getActionValue(i).toString());
                }
            }
        });

        ViewListener viewListener = new ViewListener() {
            @Override
            public View setViewForPosition(final int slidePosition) {

                View customView;

                    customView = LayoutInflater.from(JCurveApp.getAppContext()).inflate(R.layout.block_slideshow_item, null);

                ImageView iv = (ImageView) customView.findViewById(R.id.slideshow_block_imageview);

                // A slide without an image gets no Picasso call and no placeholder, so it shows
                // whatever the slide layout defines.
                if(ObjectUtil.isNotEmpty(slideShowBannerBlock.getSlideShowImage(slidePosition))) {

                    Picasso.with(mContext).load(slideShowBannerBlock.getSlideShowImage(slidePosition)).noFade().fit().centerCrop().into(iv);
                }

                viewHolder.slideShowSlider.setIndicatorGravity(Gravity.CENTER|Gravity.BOTTOM);
                return customView;
            }
        };
        viewHolder.slideShowSlider.setViewListener(viewListener);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // For example, width 1080 and ratio 0.5625 give 607 px after truncation to int.
        int height = (int) (width * slideShowBannerBlock.getSlideShowRatio());

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);
        viewHolder.itemView.setLayoutParams(layoutParams);
    }


    /**
     * Fills in a collection as a scaling carousel of at most 6 preview products. The title and
     * "view all" id come from the single collection model, not from the block's own getters as in
     * the other collection rows.
     */
    private void initLayoutForCollectionCarouselBlock(final ViewHolderCollectionCarouselBlock viewHolder, int position) {
        final CollectionBlock collectionBlock = (CollectionBlock) itemList.get(position);
        RecyclerView.Adapter adapter;

        viewHolder.collectionTitle.setText(collectionBlock.getSingleCollectionModel().getTitle());
        viewHolder.collectionViewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationInterface.navigateToCollection(collectionBlock.getSingleCollectionModel().getID().toString());
            }
        });
        // With no preview products the carousel is hidden, and the earlier adapter, if any, stays
        // attached.
        if (ObjectUtil.isEmpty(collectionBlock.getSingleCollectionModel().getPreviewProducts())) {
            viewHolder.carouselView.setVisibility(View.GONE);

        } else {
            viewHolder.carouselView.setVisibility(View.VISIBLE);
            // The cap is 6. For example, 10 products become items 0–5 copied into a new list.
            if (collectionBlock.getSingleCollectionModel().getPreviewProducts().size() > 6) {
                ArrayList singleProductInfoArrayList = new ArrayList<>(collectionBlock.getSingleCollectionModel().getPreviewProducts().subList(0, 6));
                adapter = new CollectionBlockCarouselItemAdapter(mContext, singleProductInfoArrayList);
            } else {
                adapter = new CollectionBlockCarouselItemAdapter(mContext, collectionBlock.getSingleCollectionModel().getPreviewProducts());
            }

            viewHolder.carouselView.setAdapter(adapter);

            // The clamp and offscreen values are passed to DiscreteScrollView as item counts: 2
            // positions and 3 items.
            viewHolder.carouselView.setClampTransformProgressAfter(2);
            viewHolder.carouselView.setOffscreenItems(3);
            // Opens on the second item so that, with enough products, one item is visible on each
            // side of the centred one.
            viewHolder.carouselView.scrollToPosition(1);
        }

    }


    /**
     * Fallback bind for TYPE_ETC_BLOCK rows. It casts the item to BasicBlock and puts its type
     * string into both text fields of the product layout. The image, price and sold-out views are
     * left as they are.
     */
    private void initLayoutForOtherBlock(final ViewHolderProductBlock productBlockHolder, int position) {
        final BasicBlock basicBlock = (BasicBlock) itemList.get(position);
        productBlockHolder.productMarketingMsg.setText(basicBlock.getType());
        productBlockHolder.productTitle.setText(basicBlock.getType());
    }

}
