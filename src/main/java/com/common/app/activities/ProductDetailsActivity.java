/*
 * Shows a single product in a one-tab pager under a toolbar whose cart item carries a count badge.
 * onCreate wires the toolbar, tabs and pager, reads the "productId" extra, shows a loading state
 * and asks DataManager to load that product, passing this activity as the BaseMultiCallback. When
 * the request ends, onMultiRequestResponse or onMultiRequestFailure stops loading and builds the
 * pager on the UI thread, handing the launch extras to the fragment. Badge updates need mMenu,
 * which only exists after onCreateOptionsMenu runs, so earlier refreshes do nothing.
 */
package com.common.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.R;
import com.common.app.block.callback.BaseMultiCallback;
import com.common.app.fragments.ProductFragment;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.managers.interfaces.NavigationInterface;
import com.common.app.model.ProductModel;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ObjectUtil;
import com.common.app.utils.ToastFactory;
import com.common.app.views.adapters.ProductPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.actionitembadge.library.utils.BadgeStyle;
import com.shopify.graphql.support.ID;

public class ProductDetailsActivity extends AbstractActivity implements BaseMultiCallback, NavigationInterface {

private TabLayout tabs;

private ViewPager pager;

private String productId;

private ProductModel product;

private Menu mMenu;
/**
 * Launch intent extras, passed unchanged as the ProductFragment's arguments when the pager is
 * built.
 */
Bundle mBundle;

@Override
protected void onCreate (Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.single_product_layout);
    mBundle = getIntent().getExtras();

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    updateColor(toolbar);
    TextView textView = findViewById(R.id.toolbartitle);
    textView.setText("");
    tabs = findViewById(R.id.submenu);
    pager = findViewById(R.id.viewPagerProduct);
    // Tabs are linked before any adapter exists, so their titles follow whatever adapter
    // setUpViewPager sets later.
    tabs.setupWithViewPager(pager);

    ImageButton button = findViewById(R.id.backButton);
    button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    });

    productId = getIntent().getStringExtra("productId");
    // The load is started only after productId is read, since the request wraps that string in an
    // ID; the result comes back through onMultiRequestResponse or onMultiRequestFailure.
    runOnUiThread(()->startLoading());
    DataManager.getInstance().load_product(new ID(productId), this);
}

@Override
protected void onResume() {
    super.onResume();
    // Coming back from the cart refreshes the count here; on the first resume mMenu may still be
    // null, and updateCartBadge then returns early.
    updateCartBadge(this.mMenu);
}

private void updateCartBadge(Menu menu){
    // Guards calls made before the options menu has been inflated.
    if(ObjectUtil.isEmpty(menu))
        return ;
    int count = DataManagerHelper.getInstance().getCartBadgeNumber();

    Drawable drawable = CommonUtils.getCartIcon();
    BadgeStyle style = new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.menu_action_item_badge,
            CommonUtils.getAccentColor(), CommonUtils.getAccentColor(), Color.WHITE);

    // The badge shows the cart count on an accent-coloured background with white text.
    ActionItemBadge.update(this, menu.findItem(R.id.item_cart), drawable, style, count);
}

public void refreshCartBadge() {
        updateCartBadge(this.mMenu);
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.search_cart_menu, menu);
    this.mMenu = menu;
    updateCartBadge(menu);
    makeWhiteModeIfNecessary(mMenu);
    return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.item_search) {
        startActivity(new Intent(this, SearchActivity.class));
        return true;
    } else if (id == R.id.item_cart) {
        // A count of zero shows a warning toast instead of opening an empty cart.
        if (DataManagerHelper.getInstance().getCartBadgeNumber() == 0) {
            ToastFactory.warn(mContext, R.string.empty_cart);
        } else {
            startActivity(new Intent(this, CartActivity.class));
        }
        return true;
    }
    return super.onOptionsItemSelected(item);
}

/**
 * The adapter holds exactly one ProductFragment titled "Product"; its fragment-changed callback
 * does nothing.
 */
public void setUpViewPager(ViewPager viewPager, Bundle bundle) {
    ProductPagerAdapter adapter = new ProductPagerAdapter(getSupportFragmentManager(), new ProductPagerAdapter.OnFragmentChangedToggleFloatingActionButton() {
        @Override
        public void onFragmentChanged(Fragment fragment) {

        }
    });
    ProductFragment productFragment = new ProductFragment();
    productFragment.setArguments(bundle);

    adapter.addFragment(productFragment, "Product");
    viewPager.setAdapter(adapter);
}

@Override
public void onMultiRequestResponse(int responseCode, boolean isLast) {
    runOnUiThread(()->stopLoading());
    if (responseCode == BaseMultiCallback.RESULT_OK) {
        // The product is read from DataManager's cache by the same string id that was used for the
        // request.
        product = DataManager.getInstance().getProductByID(productId);
        runOnUiThread(this::reloadProductData);
    }
}
public void reloadProductData(){
    setUpViewPager(pager, mBundle);
}

@Override
public void onMultiRequestFailure(String error) {
    runOnUiThread(()->stopLoading());
    // The pager is built on failure too, so ProductFragment gets the same bundle whether or not
    // the load succeeded.
    runOnUiThread(this::reloadProductData);
}

@Override
public void navigateToProduct(String productId) {
    Intent intentProduct = new Intent(this, ProductDetailsActivity.class);
    intentProduct.putExtra("productId", productId);
    // CLEAR_TOP together with finish() replaces this page with the new one instead of stacking
    // another.
    intentProduct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intentProduct);
    finish();
}

@Override
public void navigateToCollection(String collectionId) {
    Intent intentCollection = new Intent(this, CollectionItemsActivity.class);
    intentCollection.putExtra("collectionId", collectionId);
    intentCollection.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intentCollection);
    finish();
}

@Override
public void navigateToWeb(String url) {
}
}
