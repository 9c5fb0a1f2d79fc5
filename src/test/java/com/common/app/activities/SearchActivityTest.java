/*
 * Exercises the search screen: before each test it opens the shop, submits "shirt" and waits for
 * the first page of 24 results. One test binds rows off screen to read their current and
 * struck-through prices. The other scrolls the list to check that reaching the end asks for
 * exactly one further page, giving 26 in all, even when the end is reached a second time before
 * that page arrives.
 */
package com.common.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.TestShop;
import com.common.app.managers.DataManagerHelper;
import com.common.app.block.utility.Formatters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searching "shirt" on the search screen: the result rows' prices and paging at the list's end. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Set by searchShirts before every test and read by both tests and by row.
     */
    private RecyclerView results;

    @Before
    public void searchShirts() throws Exception {
        assertTrue(TestShop.openShop());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        results = search.findViewById(R.id.searchRecycleView);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("shirt", true);
        // 24 is the size of the first result page; the assertion fails if it never arrives.
        assertTrue(TestShop.waitFor(() -> results.getAdapter().getItemCount() == 24));
    }

    /** The result row of the product with this title, as the adapter binds it. */
    @SuppressWarnings("unchecked")
    private View row(String title) {
        // getAdapter returns a wildcard adapter, so the cast to a typed one is unchecked.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = results.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position instead of reading laid-out
            // children, so rows outside the visible area can be inspected; every position uses
            // view type 0.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(results.getContext()), 0);
            adapter.bindViewHolder(holder, i);
            if (title.equals(text(holder.itemView, R.id.searchProductTitle))) return holder.itemView;
        }
        // Reached only when no bound row carries the title.
        throw new AssertionError("no row " + title);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void compareAtPriceIsShownStruckThroughOnlyWhenThereIsOne() {
        View linen = row("Linen Shirt"); // 25.00, compare-at 35.00
        // Confirms getMoney formats with the dollar sign before its output is used as the expected
        // price text.
        assertTrue(Formatters.getMoney(25).startsWith("$")); // the shop's currency, USD
        assertEquals(Formatters.getMoney(25), text(linen, R.id.searchProductPrice));
        TextView old = linen.findViewById(R.id.searchProductOldPrice);
        assertEquals(Formatters.getMoney(35), old.getText().toString());
        assertEquals(View.VISIBLE, old.getVisibility());
        // The old price must have the strike-through bit set in its paint flags, tested by
        // masking.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        View denim = row("Denim Shirt"); // 42.00, no compare-at price
        assertEquals(Formatters.getMoney(42), text(denim, R.id.searchProductPrice));
        // Without a compare-at price the old price view must be GONE, not just empty or INVISIBLE.
        assertEquals(View.GONE, denim.findViewById(R.id.searchProductOldPrice).getVisibility());
    }

    @Test
    public void nextPageLoadsOnceAtTheEndOfTheList() throws Exception {
        // A small scroll that does not reach the end must not load a page; the sleep and the wait
        // with an always-true condition let any wrongly started load finish before the count is
        // checked.
        results.scrollBy(0, 50); // not at the end yet
        Thread.sleep(300);
        TestShop.waitFor(() -> true);
        assertEquals(24, results.getAdapter().getItemCount());

        // Scrolling far past the content stops at the last row, which is the end that asks for the
        // next page.
        results.scrollBy(0, 100000); // the end: the next page is asked for
        // Stepping back and then to the end again fires a second end-of-list event while the first
        // request is still in flight.
        results.scrollBy(0, -50);
        results.scrollBy(0, 100000); // the end again while that page is still loading
        assertTrue(TestShop.waitFor(() -> results.getAdapter().getItemCount() == 26));
        // The pause gives a duplicate request time to append rows, so 26 here shows the page was
        // added once.
        Thread.sleep(500);
        TestShop.waitFor(() -> true);
        assertEquals(26, results.getAdapter().getItemCount());
        // The searched product list in DataManagerHelper must match the adapter, so neither holds
        // the second page twice.
        assertEquals(26, DataManagerHelper.getInstance().getSearchedProductList().size());
    }
}
