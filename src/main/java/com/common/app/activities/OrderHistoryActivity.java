/*
 * Binds a list to the customer orders held by DataManagerHelper, then either loads them at once or
 * first starts LoginActivity for a result. A RESULT_OK from login leads to loadOrders, and any
 * other result closes the screen. On success loadOrders only refreshes the adapter, so new orders
 * show only through the list object the adapter was given.
 */
package com.common.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.managers.interfaces.BaseCallback;
import com.common.app.managers.interfaces.NavigationInterface;
import com.common.app.model.CurrentUser;
import com.common.app.utils.ToastFactory;
import com.common.app.views.adapters.OrderHistoryAdapter;

/**
 * The logged-in customer's orders; a guest is sent to the login screen first. A tap opens the
 * order's status page.
 */
public class OrderHistoryActivity extends AbstractActivity implements NavigationInterface {

    private int loginRequestCode = 100;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        updateColor(toolbar);
        TextView textView = toolbar.findViewById(R.id.toolbartitle);
        // A "title" extra replaces the default heading.
        textView.setText(getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : getString(R.string.order_history));
        ImageButton backButton = toolbar.findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> onBackPressed());

        mRecyclerView = findViewById(R.id.orderList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new OrderHistoryAdapter(this, DataManagerHelper.getInstance().getmCustomerOrders()));

        // True with a token in memory or a saved one that has not expired.
        if (CurrentUser.getInstance().isAuthenticated())
            loadOrders();
        else
            startActivityForResult(new Intent(this, LoginActivity.class), loginRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of login gives RESULT_CANCELED, which closes this screen so a guest never
        // stays on an empty history.
        if (resultCode == RESULT_OK)
            loadOrders();
        else
            finish();
    }

    private void loadOrders() {
        startLoading();
        // The orders arrive off the main thread.
        DataManager.getInstance().getCustomerOrders(CurrentUser.getInstance().getAccessToken(), null, false, new BaseCallback() {
            @Override
            public void onResponse(int resultCode) {
                // Adapter and toast work is moved to the main thread, as views may only be touched
                // there.
                runOnUiThread(() -> {
                    stopLoading();
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    // Checked after the refresh, so an empty result still shows the empty list
                    // plus a notice.
                    if (DataManagerHelper.getInstance().getmCustomerOrders().isEmpty())
                        ToastFactory.show(mContext, R.string.no_orders);
                });
            }

            @Override
            public void onFailure(String message) {
                // Stops loading with the async variant, since this callback is not wrapped in
                // runOnUiThread.
                stopLoadingAsync();
                ToastFactory.error(mContext, message);
            }
        });
    }

    /**
     * Left empty: order cards that ask for a product or collection do nothing here.
     */
    @Override
    public void navigateToProduct(String productId) {
    }

    @Override
    public void navigateToCollection(String collectionId) {
    }

    @Override
    public void navigateToWeb(String url) {
        // Opens the page in ShopifyWebActivity, with the order history title and the customer
        // token as extras.
        Intent intent = new Intent(this, ShopifyWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.order_history));
        intent.putExtra("customer_token", CurrentUser.getInstance().getAccessToken());
        startActivity(intent);
    }
}
