package com.common.app.menu;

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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;

import com.common.app.R;
import com.common.app.activities.AbstractActivity;
import com.common.app.activities.CartActivity;
import com.common.app.activities.CollectionItemsActivity;
import com.common.app.activities.SearchActivity;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.managers.interfaces.BaseCallback;
import com.common.app.managers.interfaces.OnCompleteListener;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ObjectUtil;
import com.common.app.utils.ToastFactory;
import com.common.app.widget.LoadMoreRecyclerView;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.actionitembadge.library.utils.BadgeStyle;

import java.util.ArrayList;

/**
 * Shows the root menu entries received in the "root_menu" extra as a one-column list with a
 * toolbar titled from the "title" extra. After the list appears, it asks MenuCollectionManager for
 * the images that are still missing and refreshes the adapter when new ones arrive. A tapped entry
 * with submenus opens SubMenuActivity; any other entry loads that collection's products and then
 * opens CollectionItemsActivity. The toolbar menu offers search and a cart with a badge.
 */
public class RootMenuActivity extends AbstractActivity implements MenuInterface, MenuImageStatusShopifyCallback {
    private LoadMoreRecyclerView mRecyclerView;
    RootMenuAdapter menuAdapter;

    /**
     * Stays null until onCreateOptionsMenu runs, which can happen after onResume, so
     * updateCartBadge has to tolerate a missing menu.
     */
    private Menu mMenu;
    ArrayList<RootMenu> rootMenuItems= new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigate_to_categories);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        updateColor(toolbar);

        ImageButton backButton = (ImageButton) toolbar.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv = (TextView) toolbar.findViewById(R.id.toolbartitle);
        tv.setText(getIntent().getStringExtra("title"));

        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.categoriesRecycleView);

        // A grid with a span count of 1 lays the entries out as a single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.custom_devider));
        mRecyclerView.addItemDecoration(mDividerItemDecoration);

        // The caller must supply this extra as an ArrayList of RootMenu, since both the adapter
        // and getOptimalCollectionImages iterate it.
        rootMenuItems= (ArrayList<RootMenu>) getIntent().getSerializableExtra("root_menu");

        MenuModel menuModel= new MenuModel(rootMenuItems);

        menuAdapter = new RootMenuAdapter(this, menuModel);
        mRecyclerView.setAdapter(menuAdapter);
        mRecyclerView.setLoading(false);

        // Runs after menuAdapter is assigned, because the completion callback refreshes that
        // adapter.
        getOptimalCollectionImages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateCartBadge(mMenu);
    }

    private void updateCartBadge(Menu menu) {
        if (ObjectUtil.isEmpty(menu))
            return;
        int badgeNumber = DataManagerHelper.getInstance().getCartBadgeNumber();
        Drawable cartIcon = CommonUtils.getCartIcon();
        // The accent color is used for both badge colors, with white text for the count.
        BadgeStyle badgeStyle = new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.menu_action_item_badge, CommonUtils.getAccentColor(), CommonUtils.getAccentColor(), Color.WHITE);
        ActionItemBadge.update(this, menu.findItem(R.id.item_cart), cartIcon, badgeStyle, badgeNumber);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_cart_menu, menu);
        mMenu = menu;

        updateCartBadge(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.item_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.item_cart) {
            // With a zero count the cart screen is not opened and a warning toast is shown
            // instead.
            if (DataManagerHelper.getInstance().getCartBadgeNumber() == 0) {
                ToastFactory.warn(mContext, R.string.empty_cart);
            } else {
                Intent cartActivity = new Intent(this, CartActivity.class);
                startActivity(cartActivity);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void navigateToCollection(final String collectionId) {
        // The loading indicator stays up until the products request answers, and every answer path
        // below stops it again.
        startLoadingAsync();
        DataManager.getInstance().products(collectionId, null, false, new BaseCallback() {
            @Override
            public void onResponse(int resultCode) {
                stopLoadingAsync();

                // The OnCompleteListener constants share BaseCallback's values (200 and 100). Any
                // code other than OK is routed into onFailure with a generic message, which shows
                // it as an error toast.
                switch (resultCode) {
                    case OnCompleteListener.RESULT_OK:
                        Intent intent = new Intent(RootMenuActivity.this, CollectionItemsActivity.class);
                        intent.putExtra("collectionId", collectionId);
                        startActivity(intent);
                        break;
                    case OnCompleteListener.RESULT_FAILED:
                    default:
                        onFailure("An unknown error occurred");
                        break;
                }
            }

            @Override
            public void onFailure(String error) {
                stopLoadingAsync();
                ToastFactory.error(mContext, error);
            }
        });

    }

    @Override
    public void navigateToSubMenu(ArrayList<SubMenu> subitems, String selectedItemName) {
        Intent i= new Intent(this, SubMenuActivity.class);
        // Both the list and SubMenu are Serializable, so the submenu entries can travel as an
        // extra for SubMenuActivity.
        i.putExtra("subMenus",subitems);
        i.putExtra("rootMenuName",selectedItemName);
        startActivity(i);

    }

    /**
     * Collects the collection ids whose image must still be fetched, using the same fallback the
     * adapter uses. For example, roots A (own URL), B (id "b", not cached) and C (no id, first
     * submenu id "c1", not cached) yield ["b", "c1"].
     */
    public void getOptimalCollectionImages() {
        ArrayList<String> collectionIds = new ArrayList<>();
        for (RootMenu rootMenu : rootMenuItems) {
            // Roots that carry their own image URL need no fetch and are skipped.
            if (ObjectUtil.isNull(rootMenu. menu_imageUrl)){
               if(ObjectUtil.isNotNull(rootMenu. id)){
                   if(ObjectUtil.isNull( MenuCollectionManager.getInstance().getOptimalMenuImageForCollectionId(rootMenu.id)))
                       collectionIds.add(rootMenu.id);
               }
               else { //서브메뉴 상품여부
                    // A root without an id borrows the image of its first submenu's collection,
                    // just as the adapter displays it.
                    if(ObjectUtil.isNotEmpty(rootMenu.submenu)){
                        SubMenu submenuItem= rootMenu.submenu.get(0);
                        if(ObjectUtil.isNotNull(submenuItem.id)){
                            if(ObjectUtil.isNull( MenuCollectionManager.getInstance().getOptimalMenuImageForCollectionId(submenuItem.id)))
                                collectionIds.add(submenuItem.id);
                        }

                    }
               }

            }

        }

        MenuCollectionManager.getInstance().gatherCollectionImageForMenu(collectionIds,this);

    }

    @Override
    public void onCombinedMenuCollectionImagesDataChanged(boolean isChanged) {
        // Only a true result refreshes the list, and runOnUiThread keeps that refresh on the UI
        // thread whichever thread delivers the callback.
        if(isChanged)
            runOnUiThread(() -> menuAdapter.notifyDataSetChanged());
    }

}
