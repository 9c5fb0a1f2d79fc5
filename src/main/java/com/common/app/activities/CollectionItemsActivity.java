/*
 * Lists one collection's products in a two-column grid that loads further pages as the user
 * scrolls, and it can restart the list in a chosen sort order. Pages are requested from
 * DataManager with this activity as the callback. Each response, whether or not it carries
 * products, copies the helper's whole cached list for the collection into productList and redraws
 * the grid. The cursor for the next page is taken from the last product shown. The toolbar's
 * search and cart items, the cart badge and a quick-add dialog complete the screen. The dialog is
 * opened only after the full product has loaded.
 */
package com.common.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.app.Integrations.IntegrationUtil;
import com.common.app.R;
import com.common.app.block.callback.BaseMultiCallback;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.managers.interfaces.BaseCallback;
import com.common.app.managers.interfaces.NavigationInterface;
import com.common.app.managers.interfaces.ProductsQueryCallBack;
import com.common.app.managers.interfaces.QuickAddInterface;
import com.common.app.model.CollectionModel;
import com.common.app.model.ProductModel;
import com.common.app.utils.AnalyticsUtil;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ObjectUtil;
import com.common.app.utils.ToastFactory;
import com.common.app.views.adapters.CollectionItemAdapter;
import com.common.app.widget.LoadMoreRecyclerView;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.actionitembadge.library.utils.BadgeStyle;

import java.util.ArrayList;

/**
 * Products of the collection in the "collectionId" extra, two per row, with paging and sorting.
 * Pages are added to the cached list off the main thread; the grid shows a copy refreshed on the UI
 * thread.
 */
public class CollectionItemsActivity extends AbstractActivity implements NavigationInterface, QuickAddInterface,
        QuickAddOptionDialog.QuickAddOptionDialogListener, BaseCallback, ProductsQueryCallBack {

    /**
     * Asks for the next page through its load listener and shows a loading state while setLoading
     * is true.
     */
    private LoadMoreRecyclerView mRecyclerView;
    /**
     * The same list is handed to the adapter, so it is cleared and refilled in place and never
     * replaced.
     */
    private final ArrayList<ProductModel> productList = new ArrayList<>();
    /**
     * The id from the "collectionId" extra. Every cache lookup and page request uses it.
     */
    private String collectionId;
    // null until the user picks a sorting; pages then come from productsWithSort.
    private CommonUtils.collectionSortingWay sortingWay;
    /**
     * Stays null until onCreateOptionsMenu runs.
     */
    private Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_items);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        updateColor(toolbar);
        toolbar.findViewById(R.id.backButton).setOnClickListener(v -> finish());

        collectionId = getIntent().getStringExtra("collectionId");
        // Collections reached only through products() are not in the collection cache: no title.
        CollectionModel collection = DataManager.getInstance().getCollectionByID(collectionId);
        ((TextView) toolbar.findViewById(R.id.toolbartitle)).setText(collection == null ? "" : collection.getTitle());
        // Logged once per screen opening, with whatever the collection cache returned.
        AnalyticsUtil.getInstance(this).logViewedItemListEvent(collection);

        TextView sortButton = findViewById(R.id.sortButton);
        // Without sorting support from the integration, the button is hidden and sortingWay stays
        // null.
        sortButton.setVisibility(IntegrationUtil.getInstance(this).isSupportSorting() ? View.VISIBLE : View.GONE);
        // The picked position is used as an index into collectionSortingWay.values(), so the array
        // resource must list the ways in the same order as the enum.
        sortButton.setOnClickListener(v -> new MaterialDialog.Builder(this)
                .title(R.string.collection_sort)
                .items(R.array.collection_sorting_ways)
                .itemsCallback((dialog, itemView, position, text) -> sort(CommonUtils.collectionSortingWay.values()[position]))
                .show());

        mRecyclerView = findViewById(R.id.collectionRecycleView);
        // Two products per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        mRecyclerView.setAdapter(new CollectionItemAdapter(this, productList));
        mRecyclerView.setOnLoadListener(() -> {
            // The cursor comes from the last product in the list. Nothing loads when the list is
            // empty or that product reports no next page.
            ProductModel last = productList.isEmpty() ? null : productList.get(productList.size() - 1);
            if (last != null && last.getHasNextPage())
                loadPage(last.getLastCursor());
        });

        // A home collection holds only its preview products, listed in another order than pages.
        if (collection != null || DataManagerHelper.getInstance().getProductsByCollectionID(collectionId) == null) {
            // A fresh list is made and the first page requested when the collection is cached or
            // no product list exists yet for the id. Otherwise, the products already cached under
            // the id are shown without a request.
            DataManagerHelper.getInstance().createProductsListForCollectionId(collectionId);
            loadPage(null);
        } else {
            // Called directly so the cached products are copied into the grid by the same code
            // path a page response uses.
            onResponse(BaseCallback.RESULT_OK);
        }
    }

    /** Starts the list over in the chosen order; every later page keeps that order. */
    private void sort(CommonUtils.collectionSortingWay way) {
        // Set first so that loadPage below sends productsWithSort with this way.
        sortingWay = way;
        DataManagerHelper.getInstance().createProductsListForCollectionId(collectionId);
        // Cleared at once so products in the old order do not stay on screen while the first
        // sorted page loads.
        productList.clear();
        mRecyclerView.getAdapter().notifyDataSetChanged();
        loadPage(null);
    }

    /** Appends the page after the cursor (the first page for null) to the cached list. */
    private void loadPage(String after) {
        // Both loading states end in onResponse or onFailure.
        startLoading();
        mRecyclerView.setLoading(true);
        if (sortingWay == null)
            DataManager.getInstance().products(collectionId, after, true, this);
        else
            DataManager.getInstance().productsWithSort(sortingWay, collectionId, after, true, this);
    }

    @Override
    public void onResponse(int resultCode) {
        runOnUiThread(() -> {
            stopLoading();
            // Rebuilt from the whole cache, not appended, so the grid matches the cache after each
            // page. For example, two pages of 20 show 40 products.
            productList.clear();
            ArrayList<ProductModel> cached = DataManagerHelper.getInstance().getProductsByCollectionID(collectionId);
            // With no cached list the grid is left empty.
            if (cached != null)
                productList.addAll(cached);
            // Redraws the whole grid, then lets the load listener fire again.
            mRecyclerView.getAdapter().notifyDataSetChanged();
            mRecyclerView.setLoading(false);
        });
    }

    @Override
    public void onResponse(int resultCode, ArrayList<ProductModel> products) {
        // The products passed in are ignored. The grid is filled from the helper's cache instead.
        onResponse(resultCode);
    }

    @Override
    public void onFailure(String message) {
        // Clears both loading states and shows the server's message.
        stopLoadingAsync();
        mRecyclerView.setLoading(false);
        ToastFactory.error(mContext, message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the count after the cart was changed on another screen. updateCartBadge
        // returns early while mMenu is still null.
        updateCartBadge(mMenu);
    }

    private void updateCartBadge(Menu menu) {
        if (ObjectUtil.isEmpty(menu))
            return;
        BadgeStyle style = new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.menu_action_item_badge,
                CommonUtils.getAccentColor(), CommonUtils.getAccentColor(), Color.WHITE);
        // The badge number comes from the helper's cart count, drawn in the accent color with
        // white text.
        ActionItemBadge.update(this, menu.findItem(R.id.item_cart), CommonUtils.getCartIcon(), style,
                DataManagerHelper.getInstance().getCartBadgeNumber());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_cart_menu, menu);
        mMenu = menu;
        updateCartBadge(menu);
        makeWhiteModeIfNecessary(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        } else if (id == R.id.item_cart) {
            // With a count of zero, the cart screen is not opened and a warning is shown instead.
            if (DataManagerHelper.getInstance().getCartBadgeNumber() == 0) {
                ToastFactory.warn(mContext, R.string.empty_cart);
            } else {
                startActivity(new Intent(this, CartActivity.class));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void navigateToProduct(String productId) {
        Intent intent = new Intent(this, ProductDetailsActivity.class);
        intent.putExtra("productId", productId);
        startActivity(intent);
    }

    @Override
    public void navigateToCollection(String collectionId) {
    }

    @Override
    public void navigateToWeb(String url) {
    }

    /**
     * Grid products carry only their first variant, so the whole product is loaded (and cached by
     * id, where the dialog looks it up) before the dialog opens.
     */
    @Override
    public void quickAddToCart(ProductModel productModel) {
        startLoading();
        // The dialog finds the product by id in DataManager's cache, so it is created only once
        // the load reports success. The action and isLast values are not used.
        DataManager.getInstance().load_product(productModel.getID(), new BaseMultiCallback() {
            @Override
            public void onMultiRequestResponse(int action, boolean isLast) {
                runOnUiThread(() -> {
                    stopLoading();
                    QuickAddOptionDialog dialog = new QuickAddOptionDialog();
                    Bundle args = new Bundle();
                    // The dialog receives only the product id as a string and not the grid's
                    // partial product.
                    args.putString("productId", productModel.getID().toString());
                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), "quick_add");
                });
            }

            @Override
            public void onMultiRequestFailure(String error) {
                // A failed load goes through the same path as a failed page: loading ends and the
                // message is shown.
                onFailure(error);
            }
        });
    }

    @Override
    public void onAddToCartButtonClicked(ProductModel product, ProductModel.ProductVariantModel selectedVariant) {
        // Adds one of the picked variant, logs a quantity of 1 and redraws the badge.
        DataManagerHelper.getInstance().addToCart(selectedVariant);
        ToastFactory.show(mContext, R.string.added_to_cart);
        AnalyticsUtil.getInstance(mContext).logAddToCartEvent(product, selectedVariant, 1);
        updateCartBadge(mMenu);
    }

    /**
     * Nothing to do when the dialog is closed without adding.
     */
    @Override
    public void onCloseButtonClicked() {
    }
}
