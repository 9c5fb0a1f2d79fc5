/*
 * Tests CollectionItemsActivity on the Shirts collection: opened from a menu row, paging in more
 * products at the grid's end, re-sorting through the sort dialog, quick-adding a variant to the
 * cart, refusing a wished product the shop no longer has, and opened by id with its title shown.
 * setUp opens the shop and takes Shirts out of DataManagerHelper's cached collections so the menu
 * path starts without it. The counts expect a first page of 24 products and 26 after the next
 * page.
 */
package com.common.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.app.Integrations.WishIntegration;
import com.common.app.R;
import com.common.app.TestShop;
import com.common.app.block.callback.BaseMultiCallback;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.menu.RootMenu;
import com.common.app.menu.RootMenuActivity;
import com.common.app.model.ProductModel;
import com.google.gson.Gson;
import com.shopify.graphql.support.ID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CollectionItemsActivityTest {

    private static final String SHIRTS = "Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEx";  // gid://shopify/Collection/11

    @Before
    public void setUp() throws Exception {
        assertTrue(TestShop.openShop());
        // Only in the menu, not among the home's collections.
        DataManagerHelper.getInstance().getCollections().remove(SHIRTS);
    }

    /** The Shirts entry of a menu, tapped: the grid it opens. */
    private CollectionItemsActivity openShirtsFromMenu() {
        // A single root entry with no children, expected to open the collection directly when
        // tapped.
        ArrayList<RootMenu> menu = new ArrayList<>();
        menu.add(new RootMenu("Shirts", SHIRTS, null, new ArrayList<>()));
        RootMenuActivity root = Robolectric.buildActivity(RootMenuActivity.class,
                new Intent().putExtra("root_menu", menu)).setup().get();
        RecyclerView rows = root.findViewById(R.id.categoriesRecycleView);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The activity may start asynchronously, so it is polled for before being taken.
        assertTrue(TestShop.waitFor(() -> shadowOf(root).peekNextStartedActivity() != null));
        Intent intent = shadowOf(root).getNextStartedActivity();
        // The row's id reaches the grid as the collectionId extra.
        assertEquals(SHIRTS, intent.getStringExtra("collectionId"));
        return Robolectric.buildActivity(CollectionItemsActivity.class, intent).setup().get();
    }

    /**
     * Scrolls first because only positions near the screen have bound holders; if the wait times
     * out the holder is null and the next line throws.
     */
    private static String title(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        TestShop.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.productTitle)).getText().toString();
    }

    @Test
    public void menuCollectionShowsItsProductsAndLoadsTheNextPageAtTheEnd() {
        RecyclerView grid = openShirtsFromMenu().findViewById(R.id.collectionRecycleView);
        assertEquals(24, grid.getAdapter().getItemCount());
        // Scrolling far past the end reaches the last row, which asks for the next page: 24 plus 2
        // makes 26.
        grid.scrollBy(0, 100000);
        assertTrue(TestShop.waitFor(() -> grid.getAdapter().getItemCount() == 26));
    }

    @Test
    public void sortingReordersTheProductsAndPagesOnInThatOrder() {
        CollectionItemsActivity activity = openShirtsFromMenu();
        RecyclerView grid = activity.findViewById(R.id.collectionRecycleView);
        assertEquals("Bowling Shirt", title(grid, 0));
        activity.findViewById(R.id.sortButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's list is the support-library RecyclerView, not the AndroidX one, hence the
        // full name.
        android.support.v7.widget.RecyclerView ways = dialog.getRecyclerView();
        // Rows of the choice list bind after layout, so position 4, the fifth choice, is waited
        // for.
        assertTrue(TestShop.waitFor(() -> ways.findViewHolderForAdapterPosition(4) != null));
        ways.findViewHolderForAdapterPosition(4).itemView.performClick();
        // After re-sorting the grid again shows one page of 24.
        assertTrue(TestShop.waitFor(() -> grid.getAdapter().getItemCount() == 24));
        // Under the chosen order Band Collar Shirt now precedes Bowling Shirt.
        assertEquals("Band Collar Shirt", title(grid, 0));
        assertEquals("Bowling Shirt", title(grid, 1));
        grid.scrollBy(0, 100000);
        // The next page follows the same order, so the last of the 26, at position 25, is Work
        // Shirt.
        assertTrue(TestShop.waitFor(() -> grid.getAdapter().getItemCount() == 26));
        assertEquals("Work Shirt", title(grid, 25));
    }

    @Test
    public void quickAddPutsTheChosenVariantInTheCart() {
        DataManagerHelper.getInstance().clearCart();
        CollectionItemsActivity activity = openShirtsFromMenu();
        // Quick-adds the first product cached for Shirts once the grid has loaded.
        activity.quickAddToCart(DataManagerHelper.getInstance().getProductsByCollectionID(SHIRTS).get(0));
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The sheet's view exists only after its fragment transaction runs, so both the fragment
        // and its view are polled.
        assertTrue(TestShop.waitFor(() -> fragments.findFragmentByTag("quick_add") != null
                && fragments.findFragmentByTag("quick_add").getView() != null));
        fragments.findFragmentByTag("quick_add").getView().findViewById(R.id.quickAddButtonOnDialog).performClick();
        assertEquals(1, DataManagerHelper.getInstance().getCartBadgeNumber());
    }

    @Test
    public void wishedProductGoneFromTheShopCannotBeAddedWhicheverOptionIsChosen() {
        String linen = "Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzEwMDE=";  // gid://shopify/Product/1001: S / White and M / White are for sale
        DataManager.getInstance().load_product(new ID(linen), new BaseMultiCallback() {
            public void onMultiRequestResponse(int action, boolean isLast) { }
            public void onMultiRequestFailure(String error) { }
        });
        assertTrue(TestShop.waitFor(() -> DataManager.getInstance().getProductByID(linen) != null));
        // The wish list's stored copy of a product the shop no longer has: gid://shopify/Product/9999.
        ProductModel wished = DataManager.getInstance().getProductByID(linen);
        wished.resetTimes();  // as the wish list stores it
        Gson gson = new Gson();
        // Writing to JSON and reading back gives a separate object; String.replace swaps every
        // occurrence of the product id's text.
        ProductModel gone = gson.fromJson(gson.toJson(wished)
                .replace("Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzEwMDE", "Z2rlJn1xh1vovMtagI0Wva2saTA5Cga0VTr"), ProductModel.class);
        // Put in the wish list so the sheet handles it as a wished product; the finally block
        // takes it out again so later tests do not see it.
        WishIntegration.getInstance().addToWish(gone);
        try {
            CollectionItemsActivity activity = openShirtsFromMenu();
            activity.quickAddToCart(gone);
            FragmentManager fragments = activity.getSupportFragmentManager();
            assertTrue(TestShop.waitFor(() -> fragments.findFragmentByTag("quick_add") != null
                    && fragments.findFragmentByTag("quick_add").getView() != null));
            View sheet = fragments.findFragmentByTag("quick_add").getView();
            // Reuses ProductDetailsActivityTest's option picker to choose size M, which the live
            // product does sell.
            ProductDetailsActivityTest.choose(sheet, "Size", "M");
            TextView button = sheet.findViewById(R.id.quickAddButtonOnDialog);
            // Still disabled and labelled DELETED, as the product's id is unknown to the shop.
            assertFalse(button.isEnabled());
            assertEquals("DELETED", button.getText().toString());
        } finally {
            WishIntegration.getInstance().removeFromWish(gone);
        }
    }

    @Test
    public void homeCollectionShowsItsTitleAndWholePages() {
        // Loads Shirts as a home collection, putting back what setUp removed from the cache.
        DataManager.getInstance().load_collections(false, Collections.singletonList(new ID(SHIRTS)), new BaseMultiCallback() {
            public void onMultiRequestResponse(int action, boolean isLast) { }
            public void onMultiRequestFailure(String error) { }
        });
        assertTrue(TestShop.waitFor(() -> DataManager.getInstance().getCollectionByID(SHIRTS) != null));
        CollectionItemsActivity activity = Robolectric.buildActivity(CollectionItemsActivity.class,
                new Intent().putExtra("collectionId", SHIRTS)).setup().get();
        assertEquals("Shirts", ((TextView) activity.findViewById(R.id.toolbartitle)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.collectionRecycleView);
        assertTrue(TestShop.waitFor(() -> grid.getAdapter().getItemCount() == 24));
    }
}
