/*
 * Runs a product search screen in which results are kept in the shared DataManagerHelper singleton
 * and copied into a ProductSearchAdapter inside a single-column LoadMoreRecyclerView. Submitting a
 * query clears the adapter and the stored list, then asks DataManager for the first page with a
 * null cursor. When the list is scrolled to its end, onLoad requests the next page using the last
 * stored product's cursor, but only while the helper reports another page. Network callbacks hop
 * to the UI thread before they touch the adapter, and navigateToProduct opens
 * ProductDetailsActivity for a given id.
 */
package com.common.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;

import com.common.app.R;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.managers.interfaces.BaseCallback;
import com.common.app.managers.interfaces.NavigationInterface;
import com.common.app.model.ProductModel;
import com.common.app.utils.AnalyticsUtil;
import com.common.app.utils.ObjectUtil;
import com.common.app.utils.ToastFactory;
import com.common.app.views.adapters.ProductSearchAdapter;
import com.common.app.widget.LoadMoreRecyclerView;

import java.util.ArrayList;

/**
 * Implements NavigationInterface, and the adapter is created with this activity, so navigation
 * requests can reach it; only product navigation has a body.
 */
public class SearchActivity extends AbstractActivity implements NavigationInterface {

    private SearchView searchView;
    /**
     * Kept as a field so the load listener and the query callbacks can toggle its loading flag and
     * refresh its adapter.
     */
    private LoadMoreRecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        updateColor(toolbar);

        ImageButton backButton = toolbar.findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);

        // In white icon mode the back arrow is tinted white to match the toolbar text and search
        // field.
        if (DataManagerHelper.getInstance().isWhiteIconMode()) {
            backButton.setColorFilter(ContextCompat.getColor(mContext, R.color.white));
        }
        // Going back returns RESULT_CANCELED together with the intent that started this screen.
        backButton.setOnClickListener(v -> {
            this.setResult(RESULT_CANCELED, getIntent());
            finish();
        });

        searchView = findViewById(R.id.searchView);

        if (DataManagerHelper.getInstance().isWhiteIconMode()) {
            // The SearchView's inner text field and clear button are looked up through appcompat's
            // own view ids, because SearchView exposes no setters for their colours.
            EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            searchEditText.setTextColor(getResources().getColor(R.color.white));
            searchEditText.setHintTextColor(getResources().getColor(R.color.white));

            ImageView closeButton = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
            closeButton.setColorFilter(Color.WHITE);
        }
        mRecyclerView = findViewById(R.id.searchRecycleView);

        ProductSearchAdapter adapter = new ProductSearchAdapter(this);

        // A grid with a span count of 1 lays out one product per row, so the list looks like a
        // plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.custom_devider));
        mRecyclerView.addItemDecoration(mDividerItemDecoration);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setOnLoadListener(new LoadMoreRecyclerView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Reads everything loaded so far. An empty list has no last cursor to page from,
                // so the adapter is only refreshed.
                ArrayList<ProductModel> productList = DataManagerHelper.getInstance().getSearchedProductList();
                if (ObjectUtil.isEmpty(productList)) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
                else if (DataManagerHelper.getInstance().isHasNextSearchProductPage()) {
                    // Reached only when products exist and the helper says another page is
                    // available. The loading flag set here is cleared in both the success and the
                    // failure callback.
                    startLoadingAsync();
                    mRecyclerView.setLoading(true);

                    // The cursor comes from the last stored product. With 20 products loaded,
                    // index 19 supplies getLastCursor, so the request continues after it and the
                    // current query text is sent again.
                    DataManager.getInstance().searchProduct(searchView.getQuery().toString(), productList.get(productList.size()-1).getLastCursor(), new BaseCallback() {
                        @Override
                        public void onResponse(int responseCode) {
                            mRecyclerView.setLoading(false);
                            stopLoadingAsync();
                            // runOnUiThread posts the adapter update to the main thread, or runs
                            // it at once if the callback is already on that thread.
                            SearchActivity.this.runOnUiThread(() -> {
                                SearchActivity.this.updateSearchResult(adapter);
                                mRecyclerView.getAdapter().notifyDataSetChanged();
                            });
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            mRecyclerView.setLoading(false);
                            stopLoadingAsync();
                        }
                    });
                }
            }
        });
        // Listeners are attached before the view is expanded and focused, so the focus change
        // below already reaches the focus listener.
        initSearch(adapter);
        // Expands the field, un-iconifies it, then clears and requests focus again so the text
        // field gains focus and the soft keyboard is shown on entry.
        searchView.onActionViewExpanded();
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.requestFocusFromTouch();
        showInputMethod(searchView.findFocus());
    }

    private void initSearch(ProductSearchAdapter adapter) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Every submit starts from scratch: the adapter, the loading flag and the stored
                // list are all reset, so a new first page is never appended to the old results.
                searchView.clearFocus();
                adapter.removeProducts();
                mRecyclerView.setLoading(false);
                DataManagerHelper.getInstance().clearSearchedProductList();
                // An empty query only clears the results and sends no request.
                if (ObjectUtil.isEmpty(query)) {
                    SearchActivity.this.runOnUiThread(() -> SearchActivity.this.clearSearchResult(adapter));
                }
                else {
                    AnalyticsUtil.getInstance(SearchActivity.this.getApplicationContext()).logSearchEvent(query);
                    startLoadingAsync();
                    // A null cursor asks for the first page of results.
                    DataManager.getInstance().searchProduct(query, null, new BaseCallback() {
                        @Override
                        public void onResponse(int responseCode) {
                            stopLoadingAsync();
                            SearchActivity.this.runOnUiThread(() -> SearchActivity.this.updateSearchResult(adapter));
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            stopLoadingAsync();
                        }
                    });
                }

                // Returning false lets SearchView also perform its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false keeps SearchView's own close behaviour of clearing the text and
                // collapsing the view.
                SearchActivity.this.runOnUiThread(() -> SearchActivity.this.clearSearchResult(adapter));
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Re-shows the keyboard each time the query field regains focus.
                if (hasFocus) {
                    showInputMethod(v.findFocus());
                }
            }
        });
    }

    private void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The system service lookup can return null, and in that case the keyboard is simply not
        // shown.
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    private void updateSearchResult(ProductSearchAdapter adapter) {
        ArrayList<ProductModel> list = DataManagerHelper.getInstance().getSearchedProductList();
        // Warns when nothing was found, but still passes the list, even an empty one, to the
        // adapter.
        if (list.size() == 0) {
            ToastFactory.warn(mContext, R.string.no_results);
        }
        adapter.addProducts(list);
    }

    private void clearSearchResult(ProductSearchAdapter adapter) {
        // Clears the shared list first, so the adapter receives the now-empty list.
        DataManagerHelper.getInstance().clearSearchedProductList();
        adapter.addProducts(DataManagerHelper.getInstance().getSearchedProductList());
    }

    @Override
    public void navigateToProduct(String productId) {
        Intent intent = new Intent(this, ProductDetailsActivity.class);
        // The product id travels in the "productId" extra.
        intent.putExtra("productId", productId);
        startActivity(intent);
    }

    @Override
    public void navigateToCollection(String collectionId) {

    }

    @Override
    public void navigateToWeb(String url) {

    }
}
