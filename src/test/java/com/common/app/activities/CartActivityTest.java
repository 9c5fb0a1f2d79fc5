/*
 * Exercises CartActivity against the local server started by TestShop: the listed lines and total,
 * removing items with the minus button, the reminder alarm set on leaving and cancelled on return,
 * and a web checkout that empties the cart and adds an order. setUp opens the shop and loads the
 * shirt product into DataManager's cache, which openCart and the alarm test read. The cart lives
 * in the DataManagerHelper singleton, so each test that fills it empties it first, and tearDown
 * logs out so a login does not carry over.
 */
package com.common.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.Integrations.MyNotificationPublisher;
import com.common.app.R;
import com.common.app.TestShop;
import com.common.app.block.callback.BaseMultiCallback;
import com.common.app.block.utility.Formatters;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.managers.interfaces.BaseCallback;
import com.common.app.model.CurrentUser;
import com.common.app.model.ProductModel;
import com.shopify.graphql.support.ID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

    /**
     * Product id in the form the server's data uses; openCart takes its first two variants.
     */
    private static final String SHIRT = "Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzEwMDE=";  // gid://shopify/Product/1001

    /** Runs a DataManager request and tells whether it answered 200. */
    private static boolean call(Consumer<BaseCallback> request) {
        // One-element array so the anonymous callback can write it: 0 is no answer yet, -1 a
        // failure, anything else the result code.
        int[] code = {0};
        request.accept(new BaseCallback() {
            public void onResponse(int resultCode) { code[0] = resultCode; }
            public void onFailure(String message) { code[0] = -1; }
        });
        // Both a 15-second timeout and a non-200 code give false.
        return TestShop.waitFor(() -> code[0] != 0) && code[0] == 200;
    }

    /** A cart of two shirts (S / White and M / White, 25.00 each), shown in CartActivity once refreshed. */
    private CartActivity openCart() {
        ProductModel shirt = DataManager.getInstance().getProductByID(SHIRT);
        // Empties the shared cart so counts start from the two adds below.
        DataManagerHelper.getInstance().clearCart();
        DataManagerHelper.getInstance().addToCart(shirt.getVariants().get(0));
        DataManagerHelper.getInstance().addToCart(shirt.getVariants().get(1));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // Refreshed from the server: the variants now carry their product's title.
        assertTrue(TestShop.waitFor(() -> DataManagerHelper.getInstance().getCartProducts().get(0).getProductVariant().getProductTitle() != null
                && line(cart, 1) != null));
        return cart;
    }

    /**
     * Idles the main looper first so pending adapter and layout work runs; null when the position
     * has no bound holder yet.
     */
    private static View line(CartActivity cart, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = ((RecyclerView) cart.findViewById(R.id.cartRecyclerView)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * A missing row passes through as null instead of throwing.
     */
    private static String text(View view, int id) {
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        assertTrue(TestShop.openShop());
        // The callback ignores the answer; the wait below polls the product cache instead.
        DataManager.getInstance().load_product(new ID(SHIRT), new BaseMultiCallback() {
            public void onMultiRequestResponse(int action, boolean isLast) { }
            public void onMultiRequestFailure(String error) { }
        });
        assertTrue(TestShop.waitFor(() -> DataManager.getInstance().getProductByID(SHIRT) != null));
    }

    @After
    public void tearDown() {
        CurrentUser.getInstance().logout();
    }

    @Test
    public void showsBothLinesAndTheTotal() {
        CartActivity cart = openCart();
        assertEquals(2, ((RecyclerView) cart.findViewById(R.id.cartRecyclerView)).getAdapter().getItemCount());
        // Position 1 is expected to hold S / White, the variant added first.
        assertEquals("Linen Shirt", text(line(cart, 1), R.id.cartItemTitle));
        assertEquals("S / White", text(line(cart, 1), R.id.cartItemOptions));
        // Each variant was added once, so each line's quantity is 1.
        assertEquals("1", text(line(cart, 0), R.id.cartItemQty));
        // Checks the formatter's dollar prefix, since the total below is compared with the same
        // formatter's output; 50 is 2 × 25.00.
        assertTrue(Formatters.getMoney(50).startsWith("$"));
        assertEquals("Total: " + Formatters.getMoney(50), ((TextView) cart.findViewById(R.id.cartTotalPrice)).getText().toString());
    }

    @Test
    public void minusRemovesOneAndTheBadgeFollows() {
        CartActivity cart = openCart();
        // The badge counts items: one click takes it from 2 to 1 and the total from 50 to 25.
        line(cart, 0).findViewById(R.id.cartItemMinus).performClick();
        assertEquals(1, DataManagerHelper.getInstance().getCartBadgeNumber());
        assertEquals("Total: " + Formatters.getMoney(25), ((TextView) cart.findViewById(R.id.cartTotalPrice)).getText().toString());
        // The remaining line is now at position 0; removing it empties the cart, which shows the
        // empty text.
        line(cart, 0).findViewById(R.id.cartItemMinus).performClick();
        assertEquals(0, DataManagerHelper.getInstance().getCartBadgeNumber());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cartEmptyText).getVisibility());
    }

    @Test
    public void backgroundWithItemsSetsTheReminderAndComingBackCancelsIt() {
        DataManagerHelper.getInstance().clearCart();
        DataManagerHelper.getInstance().addToCart(DataManager.getInstance().getProductByID(SHIRT).getVariants().get(0));
        ActivityController<CartActivity> cart = Robolectric.buildActivity(CartActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf(cart.get().getSystemService(AlarmManager.class));
        // Leaving the foreground with an item in the cart is what schedules the reminder.
        cart.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // If no alarm were set, peek returns null and this line throws.
        PendingIntent reminder = alarms.peekNextScheduledAlarm().operation;
        assertEquals(MyNotificationPublisher.class.getName(), shadowOf(reminder).getSavedIntent().getComponent().getClassName());
        // Back in the foreground the alarm is cancelled, so none remains.
        cart.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void checkoutOnTheWebEmptiesTheCartAndPlacesTheOrder() throws Exception {
        assertTrue(call(cb -> DataManager.getInstance().login("jane@example.com", "secret123", cb, null)));
        String token = CurrentUser.getInstance().getAccessToken();
        // Reads the order count before checkout, once this request has filled DataManagerHelper's
        // list.
        assertTrue(call(cb -> DataManager.getInstance().getCustomerOrders(token, null, false, cb)));
        int orders = DataManagerHelper.getInstance().getmCustomerOrders().size();

        CartActivity cart = openCart();
        // The checkout is created asynchronously, so the started activity is polled for.
        cart.findViewById(R.id.cartCheckoutButton).performClick();
        assertTrue(TestShop.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null));
        Intent intent = shadowOf(cart).getNextStartedActivity();
        String url = intent.getStringExtra("url");
        assertTrue(url, url.startsWith("http://localhost:8765/checkouts/"));
        assertEquals(token, intent.getStringExtra("customer_checkout_token"));

        // The shopper presses "Complete order" on the checkout page and lands on the thank-you page.
        ShopifyWebActivity web = Robolectric.buildActivity(ShopifyWebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.activity_main_webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the test completes the order over HTTP itself.
        HttpURLConnection page = (HttpURLConnection) new URL(url + "/complete?customer_token=" + token).openConnection();
        assertEquals(200, page.getResponseCode());
        // After the response, getURL gives the address reached after redirects, here the thank-you
        // page.
        String thankYou = page.getURL().toString();
        assertTrue(thankYou, thankYou.contains("thank_you"));
        // Delivers the callback a real WebView would send on showing that page.
        shadowOf(webView).getWebViewClient().onPageCommitVisible(webView, thankYou);

        assertEquals(0, DataManagerHelper.getInstance().getCartBadgeNumber());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets posted UI work run before the toolbar menu is read.
        assertTrue(((Toolbar) web.findViewById(R.id.toolbar)).getMenu().findItem(R.id.checkout_done).isVisible());
        assertTrue(call(cb -> DataManager.getInstance().getCustomerOrders(token, null, false, cb)));
        // Exactly one order was added by the completed checkout.
        assertEquals(orders + 1, DataManagerHelper.getInstance().getmCustomerOrders().size());
    }
}
