/*
 * Shows one product's detail page: an image carousel, the title, the price, option pickers, the
 * add-to-cart, wish and share buttons, an HTML description and, outside portrait mode, related
 * products. onAttach reads the product id and the host activity. onCreateView then finds the
 * product through up to three lookups and wires the views in order: related products, carousel,
 * variants and options, listeners, and finally the description. The chosen variant is held in
 * selectedVariant and is replaced from the option dialogs. The price and carousel follow that
 * variant, and the cart button adds it.
 */
package com.common.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.common.app.Integrations.IntegrationUtil;
import com.common.app.Integrations.WishIntegration;
import com.common.app.JCurveApp;
import com.common.app.R;
import com.common.app.activities.AbstractActivity;
import com.common.app.activities.ProductDetailsActivity;
import com.common.app.block.adapter.CollectionBlockHorizontalItemAdapter;
import com.common.app.block.utility.ItemViewUtil;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.managers.interfaces.ProductsQueryCallBack;
import com.common.app.model.ProductModel;
import com.common.app.utils.AnalyticsUtil;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ObjectUtil;
import com.common.app.utils.ToastFactory;
import com.common.app.views.CustomCompatTextView;
import com.shopify.graphql.support.ID;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;
import com.synnapps.carouselview.ImageListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ProductFragment extends Fragment {
    private static final String SHOP_CURRENCY = DataManager.getInstance().getShopCurrency();
    private Boolean sortBySize = false;
    private Boolean sortByMaterial = false;
    public static final float OLD_PRICE_TEXT_SIZE = 14f;
    public static final float NEW_PRICE_TEXT_SIZE = 18f;
    private CarouselView imageSlider;
    private LinearLayout containerList;
    private TextView productTitle;
    private AppCompatButton addToCart;
    private WebView desc;
    private TextView descriptionSectionTitle;
    private CustomCompatTextView oldPrice;
    private CustomCompatTextView newPrice;
    /**
     * Empty until onAttach copies the "productId" argument; onCreateView treats an empty id as an
     * error and returns before any lookup.
     */
    private String productId = "";
    /**
     * Host activity, set in onAttach only when it is an AbstractActivity; used to run toasts and
     * related-product updates on the UI thread.
     */
    private Activity parent = null;
    private AppCompatButton shareButton;
    private AppCompatButton wishButton;
    private ProductModel product;
    private TextView soldOutLabel;
    private ArrayList<ProductModel.ProductVariantModel> productVariants;
    /**
     * Option-name-to-value map of the default variant chosen in addOptions; later selections are
     * read back from the row views, not from this map.
     */
    private HashMap<String, String> selectedOptions;
    /**
     * Variant that the cart button adds: first set in addOptions, then replaced only when an
     * option dialog finds an exact match.
     */
    private ProductModel.ProductVariantModel selectedVariant;
    private ID variantModelID;
    private LinearLayout wishShareArea;
    public TextView relatedProductsTitle;
    public RecyclerView relatedProductsCollectionView;
    public CollectionBlockHorizontalItemAdapter relatedProductAdapter;
    /**
     * Backing list handed to relatedProductAdapter; it is cleared and refilled in place, so the
     * adapter sees new items after notifyDataSetChanged.
     */
    public ArrayList<ProductModel> relatedProducts = new ArrayList<>();
    /**
     * Names of the options that got a row in addOptions; the selection callback reads each row's
     * current value through these tags.
     */
    private ArrayList<String> allOptionKeys = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (IntegrationUtil.getInstance(getContext()).isSupportPortrait()) {
            view = inflater.inflate(R.layout.fragment_product_portrait, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_product, container, false);
        }
        imageSlider = (CarouselView) view.findViewById(R.id.productImageSlider);
        containerList = (LinearLayout) view.findViewById(R.id.option_area);
        productTitle = view.findViewById(R.id.productTitle);
        oldPrice = view.findViewById(R.id.product_item_old_price);
        newPrice = view.findViewById(R.id.product_item_new_price);
        addToCart = view.findViewById(R.id.floatingCartBtn);
        addToCart.setBackgroundColor(CommonUtils.getButtonColor());
        soldOutLabel = view.findViewById(R.id.product_fragment_item_sold_out_label);
        desc = (WebView) view.findViewById(R.id.product_description);
        descriptionSectionTitle = view.findViewById(R.id.product_description_section_title);
        shareButton = view.findViewById(R.id.product_share_button);
        wishButton = view.findViewById(R.id.product_wish_button);
        wishShareArea = view.findViewById(R.id.wishShareArea);
        // Related-products views are looked up only for the non-portrait layout, and every later
        // use of them sits behind the same check.
        if(!IntegrationUtil.getInstance(getContext()).isSupportPortrait()){
            relatedProductsTitle = view.findViewById(R.id.product_fragment_related_products_title);
            relatedProductsCollectionView = view.findViewById(R.id.product_fragment_related_products);
        }
        // Initial scale 1 together with a wide viewport and overview mode loads the description
        // zoomed out to fit the page width.
        desc.setInitialScale(1);
        desc.getSettings().setSupportZoom(true);
        desc.getSettings().setUseWideViewPort(true);
        desc.getSettings().setLoadWithOverviewMode(true);
        desc.getSettings().setDefaultFontSize(16);
        desc.getSettings().setJavaScriptEnabled(true);

        // onAttach has already run, so productId holds the argument. onCreateView runs on the main
        // thread, so runOnUiThread shows the toast at once, and the empty layout is returned.
        if (productId.length() == 0) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "An error occurred", Toast.LENGTH_SHORT).show();
                }
            });
            return view;
        }
        // Lookup order: the main product cache, then products found by search, then, after marking
        // the page as deleted, the wish list's stored copy.
        product = DataManager.getInstance().getProductByID(this.productId);
        if (product == null) {
            product = DataManagerHelper.getInstance().getSearchedProductById(this.productId);
        }
        if (product == null) {
            // Cart and share are disabled and labelled before the wish list is tried, so a product
            // recovered from the wish list starts with both disabled.
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastFactory.warn(getContext(),"product is deleted");
                    addToCart.setEnabled(false);
                    addToCart.setText("DELETED");
                    shareButton.setEnabled(false);
                }
            });
            product = WishIntegration.getInstance().getWishItemFromProductId(productId);
            if (product == null) {
                return view;
            }
        }
        if (!IntegrationUtil.getInstance(getContext()).isSupportPortrait()) {
            setupRelatedProductIfNecessary();
        }
        AnalyticsUtil.getInstance(getContext()).logViewedItemEvent(product);
        // There is always at least one page. For example, 0 images gives pageCount 1, and position
        // 0 gets the no-image drawable, while 3 images give 3 pages.
        int pageCount = 1;
        if (product.getImages().length != 0) {
            pageCount = product.getImages().length;
        }
        imageSlider.stopCarousel();
        imageSlider.setPageCount(pageCount);
        // When the wish list is supported, tapping any image toggles the wish state, just as the
        // wish button does.
        imageSlider.setImageClickListener(new ImageClickListener() {
            @Override
            public void onClick(int position) {
                if(IntegrationUtil.getInstance(getContext()).isSupportWishList()){
                    setWishStatus(WishIntegration.getInstance().wishOrRemove(product));
                }
            }
        });
        ImageListener mfirstImageListener = new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                if (product.getImages().length == 0) {
                    imageView.setImageResource(R.drawable.no_product_image);
                } else {
                    // A specific hard-coded image URL is centred without being scaled up; every
                    // other image is fitted to the view.
                    if("https://files.example/common/placeholder/no_image.png?alt=media&token=TOKEN_PLACEHOLDER".equals(product.getImages()[position])){
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    Glide.with(JCurveApp.getAppContext()).load(product.getImages()[position]).into(imageView);
                }
            }
        };
        imageSlider.setImageListener(mfirstImageListener);

        // Variants must be loaded before addOptions, which picks the default variant from them and
        // builds the option rows.
        createProductVariants();
        addOptions();
        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // prevent Double Click
                v.setFocusable(false);
                v.setClickable(false);

                // Only a variant that is available for sale is added; otherwise a toast is shown
                // and the button is re-enabled below.
                if (selectedVariant != null && selectedVariant.isAvailableForSale()) {

                    // This path returns early and so skips the restore at the end, which is why
                    // the button is re-enabled here before the cart-limit dialog is shown.
                    if(!DataManagerHelper.getInstance().canOrderAtOnceWithMaxItemCheck(selectedVariant)){
                        v.setFocusable(true);
                        v.setClickable(true);

                        new MaterialDialog.Builder(getContext())
                                .title(R.string.cart_is_full).content(R.string.cart_max)
                                .positiveText("OK").show();
                        return;
                    }

                    // One unit of the selected variant is added and logged with quantity 1, then
                    // the host activity's cart badge is refreshed.
                    DataManagerHelper.getInstance().addToCart(selectedVariant);
                    ToastFactory.show(getContext(),R.string.added_to_cart);

                    AnalyticsUtil.getInstance(getContext()).logAddToCartEvent(product, selectedVariant, 1);

                    ((ProductDetailsActivity) getActivity()).refreshCartBadge();
                } else {
                    Toast.makeText(getContext(), "Product out of stock", Toast.LENGTH_LONG).show();
                }
                v.setFocusable(true);
                v.setClickable(true);
            }
        });
        // The sold-out label depends on the whole product through CommonUtils.isSoldOut, not on
        // the selected variant.
        if (!CommonUtils.isSoldOut(product)) {
            soldOutLabel.setVisibility(View.GONE);
        } else {
            soldOutLabel.setVisibility(View.VISIBLE);
        }
        productTitle.setText(product.getTitle());
        if(IntegrationUtil.getInstance(getContext()).isSupportWishList()){
            setWishStatus(WishIntegration.getInstance().isWished(product));
            wishShareArea.setVisibility(View.VISIBLE);
        } else {
            wishShareArea.setVisibility(View.GONE);
        }
        wishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean wishResult = WishIntegration.getInstance().wishOrRemove(product);
                setWishStatus(wishResult);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The message is the title alone, or the title, a space and the online store URL
                // when that URL is not empty.
                String shareBody =
                        ObjectUtil.isNotEmpty(product.getOnlineStoreUrl()) ?
                                product.getTitle() + " " + product.getOnlineStoreUrl() :
                                product.getTitle();
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, product.getTitle()));
            }
        });
        // The description is first wrapped in a styled page and then has its media sources
        // rewritten; with no description, both the web view and its heading are hidden.
        if (ObjectUtil.isNotEmpty(product.getDescription())) {
            desc.setVisibility(View.VISIBLE);
            descriptionSectionTitle.setVisibility(View.VISIBLE);
            String formattedDesc = handleMedia(applyStyle(product.getDescription()));
            desc.loadDataWithBaseURL(null, formattedDesc, "text/html", "utf-8", null);
        } else {
            desc.setVisibility(View.GONE);
            descriptionSectionTitle.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Wraps the fragment in a complete UTF-8 document whose style caps images and divs at the view
     * width and stretches iframes to full width, using a 1px width with a 100% min-width.
     */
    public String applyStyle(String descriptionHtml) {
        StringBuffer sb = new StringBuffer();
        sb.append("<html>").append("<head>").append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">")
                .append("<meta name=\"viewport\"  content=\"initial-scale=1, font-size=16px\"/>")
                .append("<style>img {max-width:100%;height:auto} div { max-width:100%;font-size:17px} iframe { width: 1px; min-width: 100%; display:block; }")
                .append("</style>").append("</head>").append("<body>").append(descriptionHtml).append("</body>").append("</html>");
        return sb.toString();
    }

    /**
     * Only src attributes that start with "//" on the two hosts named here get https. Because the
     * page is loaded with a null base URL, such sources would otherwise have no scheme to inherit.
     */
    public String handleMedia(String descriptionHtml) {
        return descriptionHtml.replace("src=\"//cdn.shopify.com", "src=\"https://cdn.shopify.com")
                .replace("src=\"//www.youtube.com", "src=\"https://www.youtube.com");
    }

    /**
     * Puts the wished or unwished icon at the start of the wish button; callers pass the result of
     * isWished or wishOrRemove, so the icon follows the stored state.
     */
    public void setWishStatus(boolean isWished) {
        if(isWished){
            Drawable icon = getResources().getDrawable(R.drawable.ic_detail_btm_icon_wishlist_wished);
            wishButton.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null);
        } else {
            Drawable icon = getResources().getDrawable(R.drawable.ic_detail_btm_icon_wishlist_unwished);
            wishButton.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        productId = getArguments().getString("productId");
        if (context instanceof AbstractActivity) {
            parent = (AbstractActivity) context;
        }
    }

    public void createProductVariants() {
        // Keeps the product's variant list as returned; the same list is used for default
        // selection, the dialog value lists and variant matching.
        this.productVariants = this.product.getVariants();
    }

    public void addOptions() {
        // assign a default value
        for (ProductModel.ProductVariantModel model : this.productVariants) {
            if (model.isAvailableForSale()) {
                this.selectedVariant = model;
                this.variantModelID = model.getID();
                refreshPrice(this.selectedVariant.getPrice(), this.selectedVariant.getOldPrice());
                showOptionImage(this.selectedVariant);
                break;
            }
        }
        // When no variant is for sale, the cart button turns grey, disabled and "Sold Out", and
        // the first variant is still used for the price and image.
        if (ObjectUtil.isNull(this.selectedVariant)) {
            this.addToCart.setEnabled(false);
            this.addToCart.setBackgroundColor(Color.GRAY);
            this.addToCart.setText(R.string.sold_out);

            this.selectedVariant = this.productVariants.get(0);
            refreshPrice(this.selectedVariant.getPrice(), this.selectedVariant.getOldPrice());
            showOptionImage(this.selectedVariant);
        }

        // Rows come from the selected variant's options, copied to a list and reversed, so they
        // appear in the reverse of the map's iteration order.
        this.selectedOptions = this.selectedVariant.getSelectableOptions();
        ArrayList<Map.Entry<String, String>> stringEntries = new ArrayList<>();

        for (Map.Entry<String, String> entry : this.selectedOptions.entrySet()) {
            stringEntries.add(entry);
        }

        Collections.reverse(stringEntries);
        int optionCount = 0;
        for (Map.Entry<String,String> option : stringEntries) {
            // An option whose value is "Default Title" (in any case) gets no row and no
            // allOptionKeys entry; a product whose only option is like that ends with zero rows
            // and a hidden area.
            if (option.getValue().equalsIgnoreCase("Default Title")) {
                continue;
            }
            optionCount++;
            LayoutInflater vi = (LayoutInflater) Objects.requireNonNull(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.option_item_layout, null);
            TextView optionNameText = v.findViewById(R.id.optionName);
            TextView optionSelectedText = v.findViewById(R.id.optionSelected);
            TextView changeOptionText = v.findViewById(R.id.changeOption);

            // The option name is also the row's tag, which showOptionDialog and the selection
            // callback use to find the row again.
            v.setTag(option.getKey());
            optionNameText.setText(option.getKey());
            optionSelectedText.setText(option.getValue());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOptionDialog(option.getKey());
                }
            });

            allOptionKeys.add(option.getKey());
            containerList.addView(v);
        }
        if(optionCount == 0){
            containerList.setVisibility(View.GONE);
        }
    }

    public void showOptionDialog(String optionKey) {
        // Relies on addOptions having created a row tagged with this option name.
        View optionView = this.containerList.findViewWithTag(optionKey);
        TextView optionSelectedText = optionView.findViewById(R.id.optionSelected);

        ArrayList<String> values = new ArrayList<>();

        // Collects each variant's value for this option once, in first-seen order; for example,
        // variants Red/S, Red/M and Blue/S give Red, Blue for Color.
        for (ProductModel.ProductVariantModel model : this.productVariants) {
            HashMap<String, String> selectableOptions = model.getSelectableOptions();
            if (!values.contains(selectableOptions.get(optionKey))) {
                values.add(selectableOptions.get(optionKey));
            }
        }
        // The row's current text is preselected by its index in values, and tapping outside does
        // not close the dialog.
        new MaterialDialog.Builder(getActivity())
                .title(optionKey)
                .canceledOnTouchOutside(false)
                .items(values)
                .itemsCallbackSingleChoice(values.indexOf(optionSelectedText.getText()), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        optionSelectedText.setText(text);
                        // Builds the combination the user wants: the new value plus the value each
                        // other row shows. Example: rows Color=Red and Size=S, then choosing Size
                        // M, give {Size=M, Color=Red}.
                        HashMap<String, String> map = new HashMap<>();
                        map.put(optionKey, text.toString());
                        for (String key : allOptionKeys) {
                            if (!key.equals(optionKey)) {
                                map.put(key, ((TextView) containerList.findViewWithTag(key).findViewById(R.id.optionSelected)).getText().toString());
                            }
                        }
                        // A variant matches only when its whole option map equals that
                        // combination; the first match becomes selected and sets the price, image
                        // and cart button by its availability.
                        for (ProductModel.ProductVariantModel model : productVariants) {
                            if(model.getSelectableOptions().equals(map)){
                                selectedVariant = model;
                                variantModelID = model.getID();
                                refreshPrice(selectedVariant.getPrice(), selectedVariant.getOldPrice());
                                showOptionImage(selectedVariant);
                                if(model.isAvailableForSale()){
                                    addToCart.setEnabled(true);
                                    addToCart.setText(R.string.add_to_cart);
                                    addToCart.setBackgroundColor(DataManagerHelper.getInstance().getButtonAppColor());
                                } else {
                                    addToCart.setEnabled(false);
                                    addToCart.setText(R.string.sold_out);
                                    addToCart.setBackgroundColor(Color.GRAY);
                                }
                                return true;
                            }
                        }
                        // When no variant has this combination, the row still shows the new text,
                        // but selectedVariant keeps the previous variant and the cart button is
                        // disabled as unavailable.
                        addToCart.setEnabled(false);
                        addToCart.setText(R.string.item_unavailable);
                        addToCart.setBackgroundColor(Color.GRAY);
                        return true;
                    }
                })
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel_text)
                .negativeColorRes(R.color.cardview_dark_background)
                .show();
    }

    /**
     * ItemViewUtil takes the old price first, so the arguments are passed in the reverse of this
     * method's order.
     */
    public void refreshPrice(final BigDecimal price, final BigDecimal oldPrice) {
        ItemViewUtil.setPriceView(oldPrice,price,this.oldPrice,newPrice);
    }

    /**
     * Moves the carousel to the first image whose URL equals the variant's image, or to page 0 if
     * none matches (including a null variant image). For example, images a, b, c and variant image
     * b select index 1.
     */
    public void showOptionImage(ProductModel.ProductVariantModel variant) {
        String variantImage = variant.getImage();
        int currentImage = -1;
        for (String imageUrl : this.product.getImages()) {
            currentImage++;
            if (imageUrl.equals(variantImage)) {
                this.imageSlider.setCurrentItem(currentImage);
                return;
            }

        }
        this.imageSlider.setCurrentItem(0);
    }

    public void setupRelatedProductIfNecessary() {
        // The section shows only when related products are supported and a product is loaded; the
        // adapter is bound to relatedProducts before the fetch, so results appear through it.
        if(IntegrationUtil.getInstance(getContext()).isSupportRelatedProducts()){
            if(ObjectUtil.isNotEmpty(this.product)){
                relatedProductsTitle.setVisibility(View.VISIBLE);
                relatedProductsCollectionView.setVisibility(View.VISIBLE);
                relatedProductsCollectionView.setHasFixedSize(true);
                relatedProductAdapter = new CollectionBlockHorizontalItemAdapter(getContext(), relatedProducts);
                int orientation = LinearLayoutManager.HORIZONTAL;
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),orientation, false);
                relatedProductsCollectionView.setLayoutManager(layoutManager);
                relatedProductsCollectionView.setAdapter(relatedProductAdapter);
                loadRecommendedProducts(product.getID());
            } else {
                relatedProductsTitle.setVisibility(View.GONE);
                relatedProductsCollectionView.setVisibility(View.GONE);
            }
        } else {
            relatedProductsTitle.setVisibility(View.GONE);
            relatedProductsCollectionView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the shared list before the request, then fills it on the UI thread when results
     * arrive; a result that ObjectUtil.isEmpty rejects hides the section.
     */
    public void loadRecommendedProducts(ID productID) {
        this.relatedProducts.clear();
        DataManager.getInstance().fetchProductRecommendation(productID,new ProductsQueryCallBack() {
            @Override
            public void onResponse(int resultCode, final ArrayList<ProductModel> loadedProducts) {
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(ObjectUtil.isEmpty(loadedProducts)){
                            relatedProductsCollectionView.setVisibility(View.GONE);
                            relatedProductsTitle.setVisibility(View.GONE);
                        } else {
                            relatedProductsCollectionView.setVisibility(View.VISIBLE);
                            relatedProductsTitle.setVisibility(View.VISIBLE);
                            relatedProducts.addAll(loadedProducts);
                            relatedProductAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            // A failure changes nothing, so the section stays visible with the list already
            // cleared.
            @Override
            public void onFailure(String error) {

            }
        });
    }
}
