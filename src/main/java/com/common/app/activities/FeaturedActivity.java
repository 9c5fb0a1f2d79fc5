/*
 * Builds the home screen in stages. DataManager reads the block settings with this activity as its
 * FirebaseCallBack. loadNextBlockData then steps a counter through three data loads, each
 * reporting back through BaseMultiCallback, and finally sets the block adapter. The drawer shows
 * one of two things. In custom menu mode it is a list of entries filled by menu events. Otherwise
 * it is a paged list of all collections. Taps in the drawer and on blocks end in the navigate
 * methods or openMenuItem, which open product, collection, account, order, menu and web screens. A
 * collection's first page is fetched before its screen opens.
 */
package com.common.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;

import com.common.app.R;
import com.common.app.block.adapter.FeaturedBlockListAdapter;
import com.common.app.block.callback.BaseMultiCallback;
import com.common.app.block.callback.FirebaseCallBack;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.managers.GraphClientManager;
import com.common.app.managers.interfaces.BaseCallback;
import com.common.app.managers.interfaces.NavigationInterface;
import com.common.app.menu.MenuModel;
import com.common.app.menu.RootMenu;
import com.common.app.menu.RootMenuActivity;
import com.common.app.menu.basicMenuItem;
import com.common.app.menu.menuFirebaseCallBack;
import com.common.app.model.CollectionModel;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ObjectUtil;
import com.common.app.utils.ToastFactory;
import com.common.app.views.adapters.NavigateToCategoryAdapter;
import com.common.app.widget.LoadMoreRecyclerView;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.actionitembadge.library.utils.BadgeStyle;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Home screen: the shop's blocks, a toolbar with search and cart, and a drawer with the shop's
 * menu, or with all collections when the menu is not editable.
 */
public class FeaturedActivity extends AbstractActivity implements NavigationInterface, FirebaseCallBack,
        BaseMultiCallback, menuFirebaseCallBack {

    /**
     * Gets its adapter only at the last loading step, so it stays empty until then.
     */
    private RecyclerView mBlockList;
    /**
     * Opened by the toolbar's left button and closed before any drawer entry opens a screen.
     */
    private DrawerLayout mDrawer;
    /**
     * Used only when the custom menu is off, to show all collections with paging.
     */
    private LoadMoreRecyclerView mCollectionList;
    /**
     * Holds the menu titles in the same positions as mMenuItems. A click position therefore
     * indexes both lists.
     */
    private ArrayAdapter<String> mMenuTitles;
    private final ArrayList<basicMenuItem> mMenuItems = new ArrayList<>();
    /**
     * Null until onCreateOptionsMenu runs.
     */
    private Menu mMenu;
    /**
     * The next stage of loadNextBlockData. It is reset to 0 on each block settings response.
     */
    private int mLoadStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featured);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        updateColor(toolbar);
        TextView title = toolbar.findViewById(R.id.toolbartitle);
        // The toolbar title is the shop name from DataManager.
        title.setText(DataManager.getInstance().getShopName());
        // The shop's brand logo from the design document shows beside the title.
        String logoUrl = CommonUtils.getLogoImage();
        if (ObjectUtil.isNotEmpty(logoUrl)) {
            ImageView logo = toolbar.findViewById(R.id.toolbarLogo);
            logo.setVisibility(View.VISIBLE);
            Glide.with(this).load(logoUrl).into(logo);
        }

        // The home has nothing to go back to, so the toolbar's left button opens the menu.
        mDrawer = findViewById(R.id.featuredDrawer);
        ImageButton menuButton = toolbar.findViewById(R.id.backButton);
        menuButton.setImageResource(R.drawable.ic_menu);
        menuButton.setContentDescription(getString(R.string.menu));
        menuButton.setOnClickListener(view -> mDrawer.openDrawer(GravityCompat.START));

        mBlockList = findViewById(R.id.featuredBlockList);
        mBlockList.setLayoutManager(new LinearLayoutManager(this));

        ListView menuList = findViewById(R.id.featuredMenuList);
        mCollectionList = findViewById(R.id.featuredCollectionList);
        if (DataManagerHelper.getInstance().isCustomMenuMode()) {
            mCollectionList.setVisibility(View.GONE);
            mMenuTitles = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
            menuList.setAdapter(mMenuTitles);
            // The clicked position indexes mMenuItems, which works because
            // onFirebaseMenuLoadResponse adds the same items to both lists in the same order.
            menuList.setOnItemClickListener((parent, view, position, id) -> openMenuItem(mMenuItems.get(position)));
            // Menu entries arrive through onFirebaseMenuLoadResponse, since this activity is the
            // menuFirebaseCallBack.
            DataManager.getInstance().read_ux_menuv2_setting(GraphClientManager.SHOP_DOMAIN, this);
        } else {
            menuList.setVisibility(View.GONE);
            mCollectionList.setLayoutManager(new LinearLayoutManager(this));
            // The adapter is given getSortedCollections' list once. After each page,
            // loadCollections only calls notifyDataSetChanged and passes no new list.
            mCollectionList.setAdapter(new NavigateToCategoryAdapter(this, DataManager.getInstance().getSortedCollections()));
            mCollectionList.setOnLoadListener(this::loadCollections);
            // Requests the first page, since the list is usually empty on first entry.
            loadCollections();
        }

        // Loading stays on until the last block step runs or the settings read fails.
        startLoading();
        // The settings response arrives in onFirebaseResponse, which starts the block data steps.
        DataManager.getInstance().read_ux_block_setting_as_multi_page(GraphClientManager.SHOP_DOMAIN, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until onCreateOptionsMenu runs; updateCartBadge returns early in that case.
        updateCartBadge(mMenu);
    }

    private void updateCartBadge(Menu menu) {
        if (ObjectUtil.isEmpty(menu))
            return;
        BadgeStyle style = new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.menu_action_item_badge,
                CommonUtils.getAccentColor(), CommonUtils.getAccentColor(), Color.WHITE);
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
    public void onFirebaseResponse(int action) {
        // Starting again at 0 means every settings event reruns all three loads from the
        // collections step.
        mLoadStep = 0;
        loadNextBlockData();
    }

    @Override
    public void onFirebaseFailure(String error) {
        stopLoading();
        ToastFactory.error(mContext, error);
    }

    /**
     * Loads what the blocks show one request after another (collections, the collections of
     * collection lists and banners, then products), skipping empty id lists, and shows the blocks
     * after the last. The adapter drops the blocks whose data has not arrived.
     */
    private void loadNextBlockData() {
        DataManager manager = DataManager.getInstance();
        DataManagerHelper helper = DataManagerHelper.getInstance();
        // The counter is increased after its old value picks the case. So a call made from inside
        // a case goes to the next step. For example, with no collection ids, step 0 calls itself
        // and runs case 1.
        switch (mLoadStep++) {
            case 0:
                if (helper.getUniqueCollectionIds().isEmpty()) loadNextBlockData();
                else manager.load_collections(true, helper.getUniqueCollectionIds(), this);
                break;
            case 1:
                if (helper.getUniqueCollectionIdsInCollectionList().isEmpty()) loadNextBlockData();
                else manager.load_collections_in_collectionList(true, helper.getUniqueCollectionIdsInCollectionList(), this);
                break;
            case 2:
                if (helper.getUniqueProductIds().isEmpty()) loadNextBlockData();
                else manager.load_products(helper.getUniqueProductIds(), true, this);
                break;
            // Any step value of 3 or more lands here and sets a new block adapter.
            default:
                // Posted because this stage is reached from network callbacks.
                runOnUiThread(() -> {
                    stopLoading();
                    mBlockList.setAdapter(new FeaturedBlockListAdapter(this, helper.getBlocks()));
                });
        }
    }

    @Override
    public void onMultiRequestResponse(int action, boolean isLast) {
        // Each finished load starts the next step. Action and isLast are not used.
        loadNextBlockData();
    }

    @Override
    public void onMultiRequestFailure(String error) {
        // A failed step is reported but the sequence goes on, so the blocks still show with the
        // data that did arrive.
        runOnUiThread(() -> ToastFactory.error(mContext, error));
        loadNextBlockData();
    }

    @Override
    public void onFirebaseMenuLoadResponse(ArrayList<basicMenuItem> itemList) {
        // Later events bring only added entries, and null when there are none.
        if (itemList == null)
            return;
        // Each event's entries are appended to both lists in the same order, keeping their
        // positions matched.
        mMenuItems.addAll(itemList);
        for (basicMenuItem item : itemList)
            mMenuTitles.add(String.valueOf(item.data.get("title")));
    }

    private void openMenuItem(basicMenuItem item) {
        // Closed first so the drawer is shut when the user comes back.
        mDrawer.closeDrawers();
        String title = String.valueOf(item.data.get("title"));
        // The type is lowercased, so capitalization does not matter. An unknown type only closes
        // the drawer.
        switch (item.type.toLowerCase()) {
            case "collection":
                navigateToCollection((String) item.data.get("collection_id"));
                break;
            case "menu":
                // The entry's data map is wrapped in a JSONObject and read under "root_menu" to
                // build the submenu passed to RootMenuActivity.
                ArrayList<RootMenu> rootMenu = new MenuModel(new JSONObject(item.data), "root_menu").getMenus();
                startActivity(new Intent(this, RootMenuActivity.class).putExtra("root_menu", rootMenu).putExtra("title", title));
                break;
            case "account":
                startActivity(new Intent(this, AccountMenuActivity.class).putExtra("title", title));
                break;
            case "order":
                startActivity(new Intent(this, OrderHistoryActivity.class).putExtra("title", title));
                break;
            case "web":
                startActivity(ShopifyWebActivity.newIntent(this).putExtra("url", (String) item.data.get("url")).putExtra("title", title));
                break;
        }
    }

    /**
     * Loads the first page of all collections, or the next one while there is one.
     */
    private void loadCollections() {
        ArrayList<CollectionModel> collections = DataManager.getInstance().getSortedCollections();
        // Returns only when some collections are loaded and the helper reports no next page. An
        // empty list always requests the first page.
        if (!collections.isEmpty() && !DataManagerHelper.getInstance().hasSortedCollectionNextPage())
            return;
        mCollectionList.setLoading(true);
        // A null cursor asks for the first page. Otherwise the cursor of the last loaded
        // collection asks for the page after it.
        String after = collections.isEmpty() ? null : collections.get(collections.size() - 1).getCollectionCursor();
        DataManager.getInstance().collections(after, new BaseCallback() {
            @Override
            public void onResponse(int resultCode) {
                runOnUiThread(() -> {
                    // Clears the loading state so the list can ask for the next page, then redraws
                    // the grown list.
                    mCollectionList.setLoading(false);
                    mCollectionList.getAdapter().notifyDataSetChanged();
                });
            }

            @Override
            public void onFailure(String message) {
                runOnUiThread(() -> {
                    mCollectionList.setLoading(false);
                    ToastFactory.error(mContext, message);
                });
            }
        });
    }

    @Override
    public void navigateToProduct(String productId) {
        Intent intent = new Intent(this, ProductDetailsActivity.class);
        intent.putExtra("productId", productId);
        startActivity(intent);
    }

    @Override
    public void navigateToCollection(String collectionId) {
        // The drawer closes and loading shows until the products arrive.
        mDrawer.closeDrawers();
        startLoading();
        // The collection screen shows the products cached here.
        DataManager.getInstance().products(collectionId, null, false, new BaseCallback() {
            @Override
            public void onResponse(int resultCode) {
                runOnUiThread(() -> {
                    stopLoading();
                    // Opened only after success. CollectionItemsActivity then shows the cached
                    // products directly when the collection itself is not in the collection cache.
                    startActivity(new Intent(mContext, CollectionItemsActivity.class).putExtra("collectionId", collectionId));
                });
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(() -> {
                    stopLoading();
                    ToastFactory.error(mContext, error);
                });
            }
        });
    }

    @Override
    public void navigateToWeb(String url) {
        // Block links open in the web screen with only the URL, so it gets no title extra.
        startActivity(ShopifyWebActivity.newIntent(this).putExtra("url", url));
    }
}
