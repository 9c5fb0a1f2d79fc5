/*
 * Bottom sheet for choosing a product variant and adding it to the cart. onAttach reads the
 * "productId" argument and requires the host to implement QuickAddOptionDialogListener.
 * onCreateView then looks the product up in DataManager, then in searched products, then in wish
 * items, and adds one row per option of the first available variant. Tapping a row opens a
 * single-choice list; a pick rebuilds the full option map from every row's text and looks for a
 * variant whose options match exactly, updating price, image and button. The add button checks
 * stock and cart capacity, then hands product and variant to the listener and dismisses.
 */
package com.common.app.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.common.app.Integrations.WishIntegration;
import com.common.app.R;
import com.common.app.block.utility.ItemViewUtil;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.model.ProductModel;
import com.common.app.utils.AnalyticsUtil;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ObjectUtil;
import com.common.app.utils.ToastFactory;
import com.common.app.views.CustomCompatTextView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.shopify.graphql.support.ID;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class QuickAddOptionDialog extends BottomSheetDialogFragment {

    /**
     * Host callbacks; onAttach casts the attaching context to this type, so the hosting activity
     * must implement it.
     */
    public interface QuickAddOptionDialogListener {
        void onAddToCartButtonClicked(ProductModel product, ProductModel.ProductVariantModel selectedVariant);

        void onCloseButtonClicked();
    }

    private QuickAddOptionDialogListener mListener;
    private ProductModel product;
    /**
     * ID of selectedVariant, reassigned every time selectedVariant changes.
     */
    private ID variantModelID;
    private ArrayList<ProductModel.ProductVariantModel> productVariants;

    /**
     * Option name to value map of the initially selected variant; the option rows are built from
     * it.
     */
    private HashMap<String, String> selectedOptions;
    private ProductModel.ProductVariantModel selectedVariant;
    private String productId = "";
    // The product is in neither the loaded nor the searched products: its button stays "DELETED"
    // whatever option is chosen.
    private boolean deleted = false;
    /**
     * Set only when the context is an AbstractActivity; used here to post toasts and button
     * changes to the UI thread.
     */
    private Activity parent = null;
    /**
     * Keys of the rows actually shown, used as view tags to read each row's current value; keys
     * skipped as "Default Title" are not listed.
     */
    private ArrayList<String> allOptionKeys = new ArrayList<>();

    //Views
    private AppCompatImageButton closeButton;
    private AppCompatImageView imageView;
    private LinearLayout containerList;
    private AppCompatTextView productTitle;
    private CustomCompatTextView oldPrice;
    private CustomCompatTextView newPrice;
    private AppCompatButton addToCart;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.quick_add_option_layout, container, false);
        closeButton = view.findViewById(R.id.quickAddCloseButtonOnDialog);
        imageView = view.findViewById(R.id.quickAddImageView);
        containerList = view.findViewById(R.id.quickAddOptionAreaOnDialog);
        productTitle = view.findViewById(R.id.quickAddTitleTextView);
        oldPrice = view.findViewById(R.id.quickAddOldPriceTextView);
        newPrice = view.findViewById(R.id.quickAddNewPriceTextView);
        addToCart = view.findViewById(R.id.quickAddButtonOnDialog);

        addToCart.setBackgroundColor(CommonUtils.getButtonColor());
        // With an empty id a toast is shown and the bare view returned, with no product, options
        // or click listeners bound.
        if (productId.length() == 0) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "An error occurred", Toast.LENGTH_SHORT).show();
                }
            });
            return view;
        }

        // Lookup order is loaded products first, then products from search results.
        product = DataManager.getInstance().getProductByID(productId);
        if (product == null) {
            product = DataManagerHelper.getInstance().getSearchedProductById(productId);
        }

        // A product found in neither place is marked deleted, and its button is disabled and
        // labelled "DELETED"; the wish item copy, if any, still fills title and options, and
        // without one the bare view is returned.
        if(product == null){
            deleted = true;
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastFactory.warn(getContext(), "product is deleted");
                    addToCart.setEnabled(false);
                    addToCart.setText("DELETED");
                }
            });

            product = WishIntegration.getInstance().getWishItemFromProductId(productId);
            if(product == null){
                return view;
            }


        }
        AnalyticsUtil.getInstance(getContext()).logViewedItemEvent(product);

        if (product.getImages().length != 0) {
            int count = product.getImages().length;
        }

        // Must run before addOptions, which iterates productVariants.
        createProductVariants();
        addOptions();

        addToCart.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // Focus and clicks are turned off while the tap is
                                             // handled so repeated taps are ignored; every path
                                             // turns them back on before returning.
                                             v.setFocusable(false);
                                             v.setClickable(false);
                                             // A missing or unavailable variant only shows a toast
                                             // and leaves the sheet open.
                                             if (null == selectedVariant || !selectedVariant.isAvailableForSale()) {
                                                 Toast.makeText(getContext(), "Product out of stock", Toast.LENGTH_LONG).show();
                                             } else {
                                                 // When the cart cannot take this variant, a dialog
                                                 // explains the limit, and the method returns without
                                                 // calling the listener.
                                                 if(!DataManagerHelper.getInstance().canOrderAtOnceWithMaxItemCheck(selectedVariant)){
                                                     new MaterialDialog.Builder(getContext())
                                                             .title(R.string.cart_is_full)
                                                             .content(R.string.cart_max)
                                                             .positiveText("OK")
                                                             .show();
                                                            v.setFocusable(true);
                                                            v.setClickable(true);
                                                           return;
                                                 }

                                                 mListener.onAddToCartButtonClicked(product, selectedVariant);
                                                 dismiss();
                                             }
                                             v.setFocusable(true);
                                             v.setClickable(true);
                                         }
                                     }
        );

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCloseButtonClicked();
                dismiss();
            }
        });

        productTitle.setText(product.getTitle());
        return view;
    }

    public void createProductVariants() {
        productVariants = product.getVariants();
    }

    public void addOptions() {
        // The first variant available for sale becomes the selection; for variants [A sold out, B
        // available, C available], B is chosen.
        for (ProductModel.ProductVariantModel variant : productVariants) {
            if (variant.isAvailableForSale()) {
                selectedVariant = variant;
                variantModelID = selectedVariant.getID();
                refreshPrice(selectedVariant.getPrice(), selectedVariant.getOldPrice());
                showOptionImage(selectedVariant);
                break;
            }
        }
        // When no variant is for sale, the first variant is shown instead with the button disabled
        // and marked sold out; this needs at least one variant in the list.
        if (ObjectUtil.isNull(selectedVariant)) {
            addToCart.setEnabled(false);
            addToCart.setText(R.string.sold_out);

            selectedVariant = productVariants.get(0);
            refreshPrice(selectedVariant.getPrice(), selectedVariant.getOldPrice());
            showOptionImage(selectedVariant);
        }

        selectedOptions = selectedVariant.getSelectableOptions();
        ArrayList<Map.Entry<String, String>> selectedOptionsList = new ArrayList<>();
        for (Map.Entry<String, String> entry : selectedOptions.entrySet()) {
            selectedOptionsList.add(entry);
        }
        // Rows are added in the reverse of the HashMap's iteration order.
        Collections.reverse(selectedOptionsList);

        int validOptionsCount = 0;
        for (final Map.Entry<String, String> entry : selectedOptionsList) {
            // Entries valued "Default Title" (any case) get no row and are left out of
            // allOptionKeys.
            if (entry.getValue().equalsIgnoreCase("Default Title"))
                continue;
            validOptionsCount++;
            LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewNew = inflater.inflate(R.layout.option_item_layout, null);

            TextView optionName = viewNew.findViewById(R.id.optionName);
            TextView optionSelected = viewNew.findViewById(R.id.optionSelected);
            TextView changeOption = viewNew.findViewById(R.id.changeOption);

            // The option key serves as the row's tag so showOptionDialog can find the row with
            // findViewWithTag.
            viewNew.setTag(entry.getKey());

            optionName.setText(entry.getKey());
            optionSelected.setText(entry.getValue());
            viewNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionDialog(entry.getKey());
                }
            });

            allOptionKeys.add(entry.getKey());
            containerList.addView(viewNew);
        }
        // When every option was skipped, the option area is hidden completely.
        if (validOptionsCount == 0)
            containerList.setVisibility(View.GONE);
    }

    public void showOptionDialog(final String key) {
        final TextView optionSelected = containerList.findViewWithTag(key).findViewById(R.id.optionSelected);

        final ArrayList<String> options = new ArrayList<>();

        // Collects the distinct values of this key across all variants, in variant order, without
        // duplicates.
        for (ProductModel.ProductVariantModel variant : productVariants) {
            HashMap<String, String> optionModels = variant.getSelectableOptions();
            if (!options.contains(optionModels.get(key)))
                options.add(optionModels.get(key));
        }

        new MaterialDialog.Builder(getActivity())
                .title(key)
                .canceledOnTouchOutside(false)
                .items(options)
                .itemsCallbackSingleChoice(options.indexOf(optionSelected.getText()), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        optionSelected.setText(text);

                        // The full option map is rebuilt from the new value for this key plus the
                        // text of every other row; for example, choosing Size M while the Color
                        // row shows Red gives {Size=M, Color=Red}.
                        HashMap<String, String> currentVariantOptions = new HashMap<>();
                        currentVariantOptions.put(key, text.toString());

                        for (String otherOptionKey : allOptionKeys) {
                            if (!otherOptionKey.equals(key)) {
                                TextView optionView = containerList.findViewWithTag(otherOptionKey).findViewById(R.id.optionSelected);
                                currentVariantOptions.put(otherOptionKey, optionView.getText().toString());
                            }
                        }

                        boolean found = false;
                        for (ProductModel.ProductVariantModel variant : productVariants) {
                            // Map equality needs the same keys and the same values, and the first
                            // variant that matches becomes the selection.
                            if (variant.getSelectableOptions().equals(currentVariantOptions)) {
                                found = true;
                                selectedVariant = variant;
                                variantModelID = selectedVariant.getID();
                                refreshPrice(selectedVariant.getPrice(), selectedVariant.getOldPrice());
                                showOptionImage(selectedVariant);
                                if (variant.isAvailableForSale()) {
                                    addToCart.setEnabled(true);
                                    addToCart.setText(R.string.add_to_cart);
                                    addToCart.setBackgroundColor(CommonUtils.getButtonColor());
                                } else {
                                    addToCart.setEnabled(false);
                                    addToCart.setText(R.string.sold_out);
                                    addToCart.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_500));
                                }
                                break;
                            }
                        }

                        // Without a match the button is disabled and marked unavailable, while
                        // selectedVariant, price and image keep the previous variant.
                        if (!found) {
                            addToCart.setEnabled(false);
                            addToCart.setText(R.string.item_unavailable);
                            addToCart.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_500));
                        }
                        // A deleted product keeps its "DELETED" label whatever the choice,
                        // overriding any label set above.
                        if (deleted) {
                            addToCart.setEnabled(false);
                            addToCart.setText("DELETED");
                        }
                        return true;
                    }
                })
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel_text)
                .negativeColorRes(R.color.cardview_dark_background)
                .show();
    }

    public void refreshPrice(BigDecimal price, BigDecimal compareAtPrice) {
        // ItemViewUtil takes the compare-at price first and the current price second.
        ItemViewUtil.setPriceView(compareAtPrice, price, oldPrice, newPrice);
    }

    public void showOptionImage(ProductModel.ProductVariantModel variant) {
        String imageSource = variant.getImage();

        Glide.with(getActivity()).load(imageSource).into(imageView);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // productId is read here, before onCreateView runs and uses it.
        this.productId = getArguments().getString("productId");
        if (context instanceof AbstractActivity) {
            parent = (AbstractActivity) context;
        }
        try {
            // A host that does not implement the listener fails at attach time with a
            // ClassCastException carrying the context's description.
            mListener = (QuickAddOptionDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement QuickAddDialogListener");
        }
    }
}
