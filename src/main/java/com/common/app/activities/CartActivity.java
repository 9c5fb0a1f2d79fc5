/*
 * Shows the cart that DataManagerHelper holds as a list of lines, a total and a checkout button,
 * and leads into web checkout. Every change ends in updateCart, which reads the lines from the
 * helper again and redraws the list, the total, the empty text and the button. This happens on
 * resume, after the server refresh and after each plus or minus tap. On resume the cached lines
 * show at once. The variants are then fetched again and written back into the cart, and the screen
 * is redrawn. Checkout either opens the login screen or creates a checkout and opens its web URL.
 */
package com.common.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.block.utility.Formatters;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.managers.interfaces.BaseCallback;
import com.common.app.model.CartModel;
import com.common.app.model.CurrentUser;
import com.common.app.model.ProductModel;
import com.common.app.utils.AnalyticsUtil;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ToastFactory;
import com.shopify.buy3.Storefront;

import java.util.ArrayList;

/**
 * Cart screen: one line per variant with its quantity, the total, and the web checkout.
 */
public class CartActivity extends AbstractActivity {

    /**
     * The adapter reads this field directly, and updateCart assigns it the helper's list each
     * time, so the rows always follow the last getCartProducts result.
     */
    private ArrayList<CartModel.CartItemWrapper> mLines = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private TextView mTotal, mEmpty;
    private Button mCheckout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        updateColor(toolbar);
        ((TextView) findViewById(R.id.toolbartitle)).setText(R.string.cart);
        findViewById(R.id.backButton).setOnClickListener(v -> finish());

        mTotal = findViewById(R.id.cartTotalPrice);
        mEmpty = findViewById(R.id.cartEmptyText);
        mCheckout = findViewById(R.id.cartCheckoutButton);
        mCheckout.setBackgroundColor(CommonUtils.getButtonColor());
        mCheckout.setOnClickListener(v -> checkout());
        mRecyclerView = findViewById(R.id.cartRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Set here so that the first updateCart in onResume, which always runs after onCreate,
        // finds an adapter to notify.
        mRecyclerView.setAdapter(new CartAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Draws the cached lines before any request, which also picks up cart changes made on
        // other screens while this one was paused.
        updateCart();
        DataManagerHelper helper = DataManagerHelper.getInstance();
        // An empty cart has no variant ids to send, so no request is made and the screen stays as
        // drawn.
        if (mLines.isEmpty())
            return;
        // Brings price, availability and titles up to date; variants the server no longer has drop out.
        DataManager.getInstance().load_product_varaints_for_latest_cart(helper.getCartItemVariantIds(), variants -> runOnUiThread(() -> {
            // On a null result the cached lines and prices stay as they are.
            if (variants == null)
                return;
            ArrayList<ProductModel.ProductVariantModel> latest = new ArrayList<>();
            // Pairs each returned variant with the cart line of the same id, keeping that line's
            // product id and taking the product title from the server.
            for (Storefront.ProductVariant variant : variants)
                for (CartModel.CartItemWrapper line : helper.getCartProducts())
                    if (line.getProductVariant().getID().equals(variant.getId()))
                        latest.add(new ProductModel.ProductVariantModel(line.getProductVariant().getProductID(), variant.getProduct().getTitle(), variant));
            // The cart is rewritten from latest before updateCart reads it, so the list and total
            // show the new prices.
            helper.updateCartItem(latest);
            updateCart();
            // Checked after the update, so the warning reflects availability as the server now
            // reports it.
            if (helper.hasCartSoldoutItems())
                ToastFactory.warn(mContext, R.string.cart_sold_out_warning);
        }));
    }

    /**
     * The total comes from DataManager.getProductsPrice, not from adding up mLines here.
     */
    private void updateCart() {
        mLines = DataManagerHelper.getInstance().getCartProducts();
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mTotal.setText(getString(R.string.cart_total, Formatters.getMoney(DataManager.getInstance().getProductsPrice())));
        // With no lines the empty text shows and checkout is disabled, so checkout() cannot start
        // with nothing to buy.
        mEmpty.setVisibility(mLines.isEmpty() ? View.VISIBLE : View.GONE);
        mCheckout.setEnabled(!mLines.isEmpty());
    }

    private void checkout() {
        DataManagerHelper helper = DataManagerHelper.getInstance();
        // Login is forced only when an account is required, not optional, and no user is signed
        // in. For example, with both flags true a guest goes straight to checkout.
        if (helper.isAccountRequired() && !helper.isAccountOptional() && !CurrentUser.getInstance().isAuthenticated()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // Both callbacks below call stopLoading, so the spinner ends on success and on failure.
        startLoading();
        DataManager.getInstance().createCheckout(new BaseCallback() {
            @Override
            public void onResponse(int resultCode) {
                // The callback may arrive off the main thread, so all view work is posted to it.
                // The result code is not checked.
                runOnUiThread(() -> {
                    stopLoading();
                    // The URL is taken from the checkout that createCheckout stored on
                    // DataManager, so it is read only inside onResponse.
                    Intent intent = ShopifyWebActivity.newIntent(mContext);
                    intent.putExtra("url", DataManager.getInstance().getCheckout().getWebUrl());
                    // Its presence makes the web screen watch for the thank-you page; a guest's token is "".
                    intent.putExtra("customer_checkout_token", CurrentUser.getInstance().getAccessToken());
                    startActivity(intent);
                });
            }

            @Override
            public void onFailure(String message) {
                runOnUiThread(() -> {
                    stopLoading();
                    ToastFactory.error(mContext, message);
                });
            }
        });
    }

    /**
     * An inner class, so it reads the activity's mLines. Each bind sets every text, the image and
     * all three listeners again for the line at that position.
     */
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A bare holder is enough because each bind looks its views up by id.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item_view, parent, false)) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CartModel.CartItemWrapper line = mLines.get(position);
            ProductModel.ProductVariantModel variant = line.getProductVariant();
            View view = holder.itemView;
            String title = titleOf(variant);
            ((TextView) view.findViewById(R.id.cartItemTitle)).setText(title);
            // The variant title is its option values, e.g. "M / Blue"; a product without options has "Default Title".
            ((TextView) view.findViewById(R.id.cartItemOptions)).setText("Default Title".equals(variant.getTitle()) ? "" : variant.getTitle());
            ((TextView) view.findViewById(R.id.cartItemPrice)).setText(variant.isAvailableForSale()
                    ? Formatters.getMoney(variant.getPrice().doubleValue()) : getString(R.string.sold_out));
            ((TextView) view.findViewById(R.id.cartItemQty)).setText(String.valueOf(line.qty));
            // Glide loads the variant image into the row's image view.
            Glide.with(mContext).load(variant.getImage()).into((ImageView) view.findViewById(R.id.cartItemImage));

            // Tapping the row opens the product screen for the line's product.
            view.setOnClickListener(v -> startActivity(new Intent(mContext, ProductDetailsActivity.class).putExtra("productId", variant.getProductID())));
            view.findViewById(R.id.cartItemPlus).setOnClickListener(v -> {
                // The add is refused when the per-order maximum check fails for this variant, and
                // the cart then stays unchanged.
                if (!DataManagerHelper.getInstance().canOrderAtOnceWithMaxItemCheck(variant)) {
                    ToastFactory.warn(mContext, R.string.cart_max);
                    return;
                }
                DataManagerHelper.getInstance().addToCart(variant);
                // The quantity logged is the line's count at bind time plus one. For example, a
                // line bound with qty 2 logs 3.
                AnalyticsUtil.getInstance(mContext).logChangeItemOnCartEvent(title, variant.getProductID(), variant, line.qty + 1);
                updateCart();
            });
            view.findViewById(R.id.cartItemMinus).setOnClickListener(v -> {
                // Each tap removes one of the variant, which matches the count of 1 logged next.
                DataManagerHelper.getInstance().removeFromCart(variant);
                AnalyticsUtil.getInstance(mContext).logRemoveItemOnCartEvent(title, variant.getProductID(), variant, 1);
                updateCart();
            });
        }

        /**
         * Falls back from the variant's product title to DataManager's cached product title, and
         * then to an empty string when neither exists.
         */
        private String titleOf(ProductModel.ProductVariantModel variant) {
            if (variant.getProductTitle() != null)
                return variant.getProductTitle();
            // Variants added on the product screen carry no product title until the cart is refreshed.
            ProductModel product = DataManager.getInstance().getProductByID(variant.getProductID());
            return product == null ? "" : product.getTitle();
        }

        @Override
        public int getItemCount() {
            // One row per cart line.
            return mLines.size();
        }
    }
}
