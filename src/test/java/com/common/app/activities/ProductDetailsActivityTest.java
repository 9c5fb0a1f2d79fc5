/*
 * Drives the product details screen under Robolectric against the shop TestShop opens. The tests
 * choose option values through their MaterialDialog pickers and add the result to the cart, tap
 * the image to toggle the wish icon, follow a collection link, and build the toolbar when the
 * configured cart icon has no drawable. Each test starts the activity with a productId extra, then
 * uses TestShop.waitFor until the asynchronously loaded product has drawn the views it touches.
 * The cart and the cart icon name live in the shared DataManagerHelper singleton, so tests that
 * depend on them reset or restore them.
 */
package com.common.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.app.R;
import com.common.app.TestShop;
import com.common.app.managers.DataManagerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        // openShop reports failure as false; asserting it here stops the test at setup instead of
        // letting it fail later on a timeout.
        assertTrue(TestShop.openShop());
    }

    /** Taps a value's row in the option's MaterialDialog once it has drawn its rows, as a shopper does. */
    static void choose(View page, String option, String value) {
        // The option's button is found by a tag equal to the option name; clicking it opens the
        // picker, which ShadowDialog then returns as the latest dialog.
        page.findViewWithTag(option).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's rows are laid out only when the main looper runs its queued work; without
        // idling, getChildCount would be 0 and no row would be tapped.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = dialog.getRecyclerView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows are matched on their md_title text, so a value that is not listed taps nothing
            // and the positive button confirms no new choice.
            if (value.equals(((TextView) row.findViewById(R.id.md_title)).getText().toString())) row.performClick();
        }
        // The choice counts only once the positive action is clicked, after the row tap.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void chosenOptionsGoToTheCartAndRaiseTheBadge() {
        // Clearing the cart first makes the added product index 0 and lets the badge be expected
        // to read exactly "1".
        DataManagerHelper.getInstance().clearCart();
        ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("productId", "Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzEwMDE=")).setup().get();  // gid://shopify/Product/1001
        View page = activity.getWindow().getDecorView();
        // The Size button exists only after the product has loaded, so this wait gates every later
        // lookup by tag.
        assertTrue(TestShop.waitFor(() -> page.findViewWithTag("Size") != null));
        choose(page, "Size", "M");
        choose(page, "Color", "Blue");
        activity.findViewById(R.id.floatingCartBtn).performClick();

        // Expects the variant picked by both choices, its title listing the Size value then the
        // Color value separated by " / ".
        assertEquals("M / Blue", DataManagerHelper.getInstance().getCartProducts().get(0).getProductVariant().getTitle());
        // The badge text sits inside the action view of the toolbar's cart menu item.
        View badge = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_cart).getActionView();
        assertEquals("1", ((TextView) badge.findViewById(R.id.menu_badge)).getText().toString());
    }

    @Test
    public void imageTapTogglesTheWishAndItsIcon() {
        ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("productId", "Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzEwMDI=")).setup().get();  // gid://shopify/Product/1002
        View page = activity.getWindow().getDecorView();
        // The slider's first child holds the image pages; the wait ends once it has at least one,
        // so the click below has a target.
        assertTrue(TestShop.waitFor(() -> page.findViewById(R.id.productImageSlider) != null
                && ((ViewGroup) ((ViewGroup) page.findViewById(R.id.productImageSlider)).getChildAt(0)).getChildCount() > 0));
        TextView wish = page.findViewById(R.id.product_wish_button);
        // getCreatedFromResId gives the resource the left compound drawable was inflated from, and
        // 0 when it came from no resource.
        int before = shadowOf(wish.getCompoundDrawables()[0]).getCreatedFromResId();
        ((ViewGroup) ((ViewGroup) page.findViewById(R.id.productImageSlider)).getChildAt(0)).getChildAt(0).performClick();
        int after = shadowOf(wish.getCompoundDrawables()[0]).getCreatedFromResId();
        // Both ids nonzero shows each icon came from a resource; differing ids show the image tap
        // swapped the icon.
        assertTrue(before != 0 && after != 0 && before != after);
    }

    @Test
    public void collectionLinkOpensThatCollection() {
        ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("productId", "Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzEwMDE=")).setup().get();  // gid://shopify/Product/1001
        // Called directly rather than through a view, so the product does not need to finish
        // loading.
        activity.navigateToCollection("Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEx");  // gid://shopify/Collection/11
        // Robolectric records the intent passed to startActivity without starting the next screen,
        // and this returns it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollectionItemsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEx", next.getStringExtra("collectionId"));
    }

    @Test
    public void cartIconNameWithoutADrawableStillOpensTheScreen() {
        // A cart icon name that matches no drawable; the screen must still open and build the cart
        // action view.
        DataManagerHelper.getInstance().setCartIconName("no-such-icon");
        try {
            ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class,
                    new Intent().putExtra("productId", "Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzEwMDI=")).setup().get();  // gid://shopify/Product/1002
            assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_cart).getActionView());
        } finally {
            // Restored in finally so later tests see "bag" even when the assertion above fails.
            DataManagerHelper.getInstance().setCartIconName("bag");
        }
    }
}
