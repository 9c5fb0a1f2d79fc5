/*
 * Drives the home screen reached through StartApp.launch at the phone size its blocks are made
 * for, checking the blocks' texts, where a product block's tap leads and what the side menu's
 * account entry opens.
 */
package com.common.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.StartApp;
import com.common.app.TestShop;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.PHONE)
public class FeaturedActivityTest {

    private FeaturedActivity home;
    private RecyclerView blocks;

    @Before
    public void startFromLauncher() throws Exception {
        // launch returns the last activity it showed, expected here to be the home.
        home = (FeaturedActivity) StartApp.launch();
        blocks = home.findViewById(R.id.featuredBlockList);
    }

    /** Scrolls to the block and returns the texts then on screen. */
    private Set<String> scrollTo(int position) {
        blocks.scrollToPosition(position);
        // An always-true condition makes waitFor idle the main looper once, so the scroll's layout
        // runs.
        TestShop.waitFor(() -> true);
        // A linked set keeps first-seen order and drops texts repeated between positions.
        return new LinkedHashSet<>(StartApp.texts(blocks));
    }

    @Test
    public void showsTheShopsHomeBlocks() {
        Set<String> seen = new LinkedHashSet<>();
        // Reads every position because only rows on screen are laid out and read.
        for (int i = 0; i < blocks.getAdapter().getItemCount(); i++)
            seen.addAll(scrollTo(i));
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("10% off your first order", "WELCOME10",
                "Shirts", "Linen Shirt", "$25,00", "Shoes", "Staff pick", "Leather Boot", "$140,00", "Winter sale")));
        assertEquals(View.VISIBLE, home.findViewById(R.id.toolbarLogo).getVisibility());
    }

    @Test
    public void productBlockOpensItsProductPage() {
        View title = null;
        // Stops at the first position where a product block title is on screen.
        for (int i = 0; title == null && i < blocks.getAdapter().getItemCount(); i++) {
            scrollTo(i);
            title = blocks.findViewById(R.id.product_block_title);
        }
        // The click goes to the whole row that contains the title.
        blocks.findContainingItemView(title).performClick();
        Intent product = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzEwMjg=", product.getStringExtra("productId"));  // gid://shopify/Product/1028
    }

    @Test
    public void accountMenuEntryOpensAccountMenu() {
        ListView menu = home.findViewById(R.id.featuredMenuList);
        int position = 0;
        // With no My account item this would run past the adapter's end and throw.
        while (!"My account".equals(menu.getAdapter().getItem(position)))
            position++;
        // A null view is accepted here; the id argument repeats the position.
        menu.performItemClick(null, position, position);
        Intent account = shadowOf(home).getNextStartedActivity();
        assertEquals(AccountMenuActivity.class.getName(), account.getComponent().getClassName());
        assertEquals("My account", account.getStringExtra("title"));
    }
}
