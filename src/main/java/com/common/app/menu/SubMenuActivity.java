/*
 * Shows one level of sub menus as a single-column list, with a search and cart toolbar, and opens
 * a product collection when a row is tapped. onCreate reads the sub menu list and title from the
 * launching intent and hands the list to SubMenuAdapter. It then asks MenuCollectionManager for
 * images for rows that have none; when those arrive, onCombinedMenuCollectionImagesDataChanged
 * redraws the adapter. The cart badge is redrawn from DataManagerHelper's count whenever the
 * options menu is created and on every resume.
 */
package com.common.app.menu;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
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
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ObjectUtil;
import com.common.app.utils.ToastFactory;
import com.common.app.widget.LoadMoreRecyclerView;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.actionitembadge.library.utils.BadgeStyle;

import java.util.ArrayList;

public class SubMenuActivity extends AbstractActivity implements MenuInterface, MenuImageStatusShopifyCallback {
    /**
     * Replaced in onCreate by the list from the intent; the adapter and the image lookup both read
     * this same list instance.
     */
    ArrayList<SubMenu> subMenuItems = new ArrayList<>();
    private LoadMoreRecyclerView mRecyclerView;
    SubMenuAdapter menuAdapter;
    String rootMenuName;
    /**
     * Held so onResume can redraw the badge. It is null until onCreateOptionsMenu runs.
     */
    private Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigate_to_categories);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        updateColor(toolbar);

        final ImageButton backButton = (ImageButton) toolbar.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.categoriesRecycleView);
        // A span count of 1 makes the grid a plain one-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext,1));
        DividerItemDecoration decoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.custom_devider));
        mRecyclerView.addItemDecoration(decoration);

        // The caller must put a serializable ArrayList of SubMenu under "subMenus" and the title
        // under "rootMenuName". Without "subMenus" the list becomes null, and the adapter and
        // getOptimalCollectionImages then fail on it.
        subMenuItems = (ArrayList<SubMenu>)getIntent().getSerializableExtra("subMenus");
        rootMenuName = getIntent().getStringExtra("rootMenuName");
        menuAdapter = new SubMenuAdapter(SubMenuActivity.this, subMenuItems);
        mRecyclerView.setAdapter(menuAdapter);
        mRecyclerView.setLoading(false);


        // Runs after the adapter exists, because the image callback calls
        // menuAdapter.notifyDataSetChanged.
        getOptimalCollectionImages();

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbartitle);
        toolbarTitle.setText(rootMenuName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the count after returning from another screen, such as the cart. Before the
        // menu exists the helper just returns.
        updateCartBadge(mMenu);
    }



    private void updateCartBadge(Menu mMenu) {
        // Guards against a resume that happens before onCreateOptionsMenu has stored the menu.
        if (ObjectUtil.isEmpty(mMenu)) {
            return;
        }
        int badgeCount = DataManagerHelper.getInstance().getCartBadgeNumber();
        Drawable cartIcon = CommonUtils.getCartIcon();
        // The badge uses the accent colour for both colour arguments and white for the text.
        BadgeStyle bs = new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.menu_action_item_badge, CommonUtils.getAccentColor(), CommonUtils.getAccentColor(), Color.WHITE);
        ActionItemBadge.update(this, mMenu.findItem(R.id.item_cart), cartIcon, bs, badgeCount);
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
        final int id = item.getItemId();
        if (id == R.id.item_search) {
            Intent goToSearch = new Intent(SubMenuActivity.this, SearchActivity.class);
            startActivity(goToSearch);
            return true;

        }

        if (id == R.id.item_cart) {
            // With a count of 0 a warning toast is shown instead of opening an empty cart. The
            // item is still reported as handled.
            if (DataManagerHelper.getInstance().getCartBadgeNumber() == 0) {
                ToastFactory.warn(mContext, R.string.empty_cart);
            } else {
                Intent goToCart = new Intent(SubMenuActivity.this, CartActivity.class);
                startActivity(goToCart);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void navigateToSubMenu(ArrayList<SubMenu> subMenus, String menuName) {
        // Do nothing
    }

    @Override
    public void navigateToCollection(String collectionId) {
        // Products for the collection are loaded first, and the screen opens only after the load
        // succeeds. Both callback paths call stopLoadingAsync, so the loading indicator is always
        // cleared.
        startLoadingAsync();
        DataManager.getInstance().products(collectionId, null, false, new BaseCallback() {
            @Override
            public void onResponse(int responseCode) {
                stopLoadingAsync();
                if (responseCode == BaseCallback.RESULT_OK) {
                    Intent intent = new Intent(SubMenuActivity.this, CollectionItemsActivity.class);
                    intent.putExtra("collectionId", collectionId);
                    startActivity(intent);
                } else {
                    // Any code other than 200 goes through onFailure. It gets a fixed message, so
                    // it is handled the same way as a reported failure.
                    onFailure("An unknown error occurred");
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                stopLoadingAsync();
                ToastFactory.error(mContext, errorMessage);
            }
        });

    }

    /**
     * Collects the ids of rows that have no menu image URL, do have an id, and have no image
     * cached in MenuCollectionManager. That list, which may be empty, is then passed with this
     * activity to gatherCollectionImageForMenu. Rows with their own URL or a cached image are
     * never requested again.
     */
    public void getOptimalCollectionImages(){
        ArrayList<String> collectionIds = new ArrayList<>();

        for(SubMenu subMenu : subMenuItems){
            if(ObjectUtil.isNull(subMenu.menu_imageUrl) && ObjectUtil.isNotNull(subMenu.id)) {
                String imgCache = MenuCollectionManager.getInstance().getOptimalMenuImageForCollectionId(subMenu.id);
                if (ObjectUtil.isNull(imgCache)) {
                    Log.d("[OP", "새로가져오는 이미지 콜렌션 : " + subMenu.name);
                    collectionIds.add(subMenu.id);
                }
            }
        }
        MenuCollectionManager.getInstance().gatherCollectionImageForMenu(collectionIds,SubMenuActivity.this);
    }

    @Override
    public void onCombinedMenuCollectionImagesDataChanged(boolean isNewListChanged) {
        // The adapter is redrawn only when the flag says the image list changed. Posting to the UI
        // thread keeps the redraw on the main thread, whichever thread calls this.
        if(isNewListChanged){
            this.runOnUiThread(
                    () ->
                    {
                        menuAdapter.notifyDataSetChanged();
                    });

        }
    }
}
