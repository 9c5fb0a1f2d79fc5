/*
 * Covers customer flows end to end: logging in through LoginActivity from the account menu, order
 * history and its web link, and logging out. It also covers empty and wrong passwords, registering
 * and signing up, paying with Google Pay data, and creating and updating addresses. setUp starts
 * the shop, points DataManager's client at the application and logs out, so each test begins
 * unauthenticated. customer re-reads the signed-in customer with a new GraphClientManager so
 * assertions see what the server stored. Emails built from System.nanoTime keep each
 * registration's address unused.
 */
package com.common.app.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.TestShop;
import com.common.app.activities.AccountMenuActivity;
import com.common.app.activities.LoginActivity;
import com.common.app.activities.OrderHistoryActivity;
import com.common.app.managers.interfaces.BaseCallback;
import com.common.app.managers.interfaces.GraphQueryCallBack;
import com.common.app.model.CurrentUser;
import com.common.app.model.OrderModel;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.CardInfo;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Login, logout, order history, sign-up and addresses against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class CustomerAccountTest {
    private static final String SHOES = "Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEy";  // gid://shopify/Collection/12
    private static final String HOME = "Z2lkOi8vc2hvcGlmeS9NYWlsaW5nQWRkcmVzcy82MDE=";  // gid://shopify/MailingAddress/601
    private static final String OFFICE = "Z2lkOi8vc2hvcGlmeS9NYWlsaW5nQWRkcmVzcy82MDI=";  // gid://shopify/MailingAddress/602

    @Before
    public void setUp() throws Exception {
        TestShop.start();
        DataManager.getInstance().setClientManager(RuntimeEnvironment.getApplication());
        CurrentUser.getInstance().logout();
    }

    /** Runs a DataManager call and returns "ok" or its failure message. */
    private static String await(Consumer<BaseCallback> call) {
        // Only the latest answer is kept and the helper returns as soon as any answer is set, so
        // duplicates are not detected here.
        AtomicReference<String> result = new AtomicReference<>();
        call.accept(new BaseCallback() {
            public void onResponse(int code) { result.set("ok"); }
            public void onFailure(String message) { result.set(String.valueOf(message)); }
        });
        assertTrue(TestShop.waitFor(() -> result.get() != null));
        return result.get();
    }

    /** The current customer as the app's customer query reads it from the server (a new client, so nothing cached). */
    private static Storefront.Customer customer() {
        AtomicReference<Storefront.Customer> result = new AtomicReference<>();
        // Reads with the token CurrentUser holds after login; onFailure records nothing, so a
        // failed read ends in a timed-out wait.
        new GraphClientManager(RuntimeEnvironment.getApplication()).getUserDetails(CurrentUser.getInstance().getAccessToken(), new GraphQueryCallBack() {
            public void onResponse(GraphResponse<Storefront.QueryRoot> response) { result.set(response.getData().getCustomer()); }
            public void onFailure(GraphError error) { }
        });
        assertTrue(TestShop.waitFor(() -> result.get() != null));
        return result.get();
    }

    private static LoginActivity fillLogin(String email, String password) {
        // setup runs the activity through its lifecycle before the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailInputField)).setText(email);
        ((EditText) login.findViewById(R.id.passwordInputField)).setText(password);
        return login;
    }

    private static void assertLoggedIn(LoginActivity login) {
        // A successful login finishes LoginActivity with RESULT_OK; waiting for isFinishing covers
        // the asynchronous request.
        assertTrue(TestShop.waitFor(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void loginShowsLogoutAndTheOrders() {
        // The shop is requested before any screen opens.
        assertEquals("ok", await(cb -> DataManager.getInstance().requestShop(cb)));
        AccountMenuActivity menu = Robolectric.buildActivity(AccountMenuActivity.class).setup().get();
        TextView entry = menu.findViewById(R.id.account_menu);
        // While logged out, the menu entry starts LoginActivity; the intent is captured to deliver
        // the result back later.
        entry.performClick();
        Intent toLogin = shadowOf(menu).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = fillLogin("jane@example.com", "secret123");
        login.findViewById(R.id.loginActionButton).performClick();
        assertLoggedIn(login);
        // Robolectric does not return results between activities by itself, so the OK result is
        // handed to the menu, which relabels its entry to log out.
        shadowOf(menu).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertEquals(menu.getString(R.string.log_out_text), entry.getText().toString());

        OrderHistoryActivity orders = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.orderList);
        // Waits for both the adapter count and the laid-out children, since getChildAt reads only
        // rows already laid out.
        assertTrue(TestShop.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2));
        assertEquals("Linen Shirt +1", ((TextView) list.getChildAt(1).findViewById(R.id.orderTitle)).getText().toString()); // order 1001
        // Position 0 holds the newest order; tapping it opens the web screen with that order's
        // URL.
        list.getChildAt(0).performClick();
        Intent web = shadowOf(orders).getNextStartedActivity();
        assertTrue(web.getStringExtra("url").endsWith("/orders/b7e6d5c4a3f2e1d09933")); // order 1002, the newest
        // The web screen receives the customer's access token alongside the URL.
        assertEquals(CurrentUser.getInstance().getAccessToken(), web.getStringExtra("customer_token"));

        // Clicking the entry while logged in logs out and relabels it to log in.
        entry.performClick();
        assertEquals(menu.getString(R.string.login), entry.getText().toString());
        assertFalse(CurrentUser.getInstance().isAuthenticated());
        // Logging out leaves the stored local token as an empty string.
        assertEquals("", DataManagerHelper.getInstance().getUserLocalAccessToken());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysLoggedOut() {
        LoginActivity login = fillLogin("jane@example.com", "");
        login.findViewById(R.id.loginActionButton).performClick();
        // An empty password is rejected before any request, with a toast asking for email and
        // password.
        assertEquals(login.getString(R.string.enter_email_password), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        ((EditText) login.findViewById(R.id.passwordInputField)).setText("wrong");
        login.findViewById(R.id.loginActionButton).performClick();
        // The server's answer to a wrong password arrives asynchronously as the second toast.
        assertTrue(TestShop.waitFor(() -> ShadowToast.shownToastCount() == 2));
        assertEquals("Unidentified customer", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(CurrentUser.getInstance().isAuthenticated());
    }

    @Test
    public void registerThenLogin() {
        String email = "sam" + System.nanoTime() + "@example.com";
        // Registration through DataManager must succeed before the new account can log in on the
        // screen.
        assertEquals("ok", await(cb -> DataManager.getInstance().register("Sam", "Lee", email, "pass1234", false, cb)));
        LoginActivity login = fillLogin(email, "pass1234");
        login.findViewById(R.id.loginActionButton).performClick();
        assertLoggedIn(login);
        assertEquals(email, CurrentUser.getInstance().getEmail());
    }

    @Test
    public void signUpOnTheLoginScreenLogsIn() {
        String email = "kim" + System.nanoTime() + "@example.com";
        LoginActivity login = fillLogin(email, "pass1234");
        ((EditText) login.findViewById(R.id.firstNameInputField)).setText("Kim");
        ((EditText) login.findViewById(R.id.lastNameInputField)).setText("Park");
        // With first and last names filled, the sign-up button creates the account and logs it in.
        login.findViewById(R.id.signupActionButton).performClick();
        assertLoggedIn(login);
        assertEquals(email, CurrentUser.getInstance().getEmail());
    }

    @Test
    public void googlePayPlacesTheOrder() {
        String email = "pat" + System.nanoTime() + "@example.com";
        // A new account gets the order: register, load products, fill the cart, pay with the
        // account's email, then log in and fetch orders, expecting exactly one.
        assertEquals("ok", await(cb -> DataManager.getInstance().register("Pat", "Kay", email, "pass1234", false, cb)));
        assertEquals("ok", await(cb -> DataManager.getInstance().products(SHOES, null, false, cb)));
        DataManagerHelper.getInstance().clearCart();
        DataManagerHelper.getInstance().addToCart(DataManagerHelper.getInstance().getProductsByCollectionID(SHOES).get(0).getVariants().get(0));
        UserAddress address = new UserAddress("Pat Kay", "+15550100", "", "1 Main St", "", "Portland", "US", "OR", "97201");
        PaymentData payment = new PaymentData(new PaymentMethodToken("tok"), new CardInfo(address), email, address);
        assertEquals("ok", await(cb -> DataManager.getInstance().createCheckout(payment, cb)));
        assertEquals("ok", await(cb -> DataManager.getInstance().login(email, "pass1234", cb, null)));
        assertEquals("ok", await(cb -> DataManager.getInstance().getCustomerOrders(CurrentUser.getInstance().getAccessToken(), null, false, cb)));
        assertEquals(1, DataManagerHelper.getInstance().getmCustomerOrders().size());
    }

    @Test
    public void userDetailsWithoutAClientFailThroughTheCallback() {
        // An AccountManager without a graph client must report the problem through onFailure
        // rather than throw.
        assertEquals("graph client is null", await(cb -> new AccountManager().getUserDetails(cb)));
    }

    @Test
    public void orderAddressWithoutASecondLineReadsCleanly() {
        assertEquals("ok", await(cb -> DataManager.getInstance().login("jane@example.com", "secret123", cb, null)));
        assertEquals("ok", await(cb -> DataManager.getInstance().getCustomerOrders(CurrentUser.getInstance().getAccessToken(), null, false, cb)));
        // The order is picked by number, not position, so the list order does not matter.
        OrderModel order = DataManagerHelper.getInstance().getmCustomerOrders().stream().filter(o -> o.getOrderNumber() == 1002).findFirst().get();
        // The combined address puts the first line, a newline, then city and country separated by
        // a space, with nothing added for the missing second line.
        assertEquals("400 Market Street\nSan Francisco United States", order.getCombinedAddress());
    }

    @Test
    public void ordersPageTheServerRejectsFails() {
        assertEquals("ok", await(cb -> DataManager.getInstance().login("jane@example.com", "secret123", cb, null)));
        // A cursor the server rejects must surface its message through the callback.
        assertEquals("Invalid cursor for current pagination sort.", await(cb -> DataManager.getInstance().getCustomerOrders(
                CurrentUser.getInstance().getAccessToken(), "no-such-cursor", true, cb)));
    }

    @Test
    public void updateNotAsDefaultKeepsTheDefaultAddress() {
        assertEquals("ok", await(cb -> DataManager.getInstance().login("jane@example.com", "secret123", cb, null)));
        // The office address is updated with the default flag false; the home address must remain
        // the default.
        assertEquals("ok", await(cb -> DataManager.getInstance().updateUserDetails(OFFICE, "Jane", "Doe",
                "Doe Design", "400 Market Street", null, "San Francisco", "+15555550124", "California", "United States", "94105", false, cb)));
        assertEquals(HOME, customer().getDefaultAddress().getId().toString());
    }

    /** Id, first/last name, company, address lines, city, phone, province, country and zip of the customer's address named Ann. */
    private static List<String> annsAddress() {
        // Picks the first address whose first name matches, then lists its id followed by ten
        // fields in createUserAddress's parameter order.
        Storefront.MailingAddress a = customer().getAddresses().getEdges().stream().map(Storefront.MailingAddressEdge::getNode)
                .filter(node -> "Ann".equals(node.getFirstName())).findFirst().get();
        return Arrays.asList(a.getId().toString(), a.getFirstName(), a.getLastName(), a.getCompany(), a.getAddress1(),
                a.getAddress2(), a.getCity(), a.getPhone(), a.getProvince(), a.getCountry(), a.getZip());
    }

    @Test
    public void addressValuesArriveInTheirOwnFields() {
        assertEquals("ok", await(cb -> DataManager.getInstance().login("jane@example.com", "secret123", cb, null)));
        // Ten distinct values, so any parameter passed into the wrong field shows up as a
        // mismatch.
        List<String> v = Arrays.asList("Ann", "Bee", "Cee Co", "1 Dee St", "Unit E", "Eff City", "+15550001", "Gee State", "Canada", "H0H 0H0");
        assertEquals("ok", await(cb -> DataManager.getInstance().createUserAddress(v.get(0), v.get(1), v.get(2),
                v.get(3), v.get(4), v.get(5), v.get(6), v.get(7), v.get(8), v.get(9), false, cb)));
        // The id of the newly created address, used for the update and compared afterwards.
        String id = annsAddress().get(0);
        // subList(1, 11) drops the id so the ten stored fields are compared with the values in
        // order.
        assertEquals(v, annsAddress().subList(1, 11));

        List<String> u = Arrays.asList("Ann", "Bee", "Dee Co", "2 Eff St", "Unit G", "Aitch City", "+15550002", "Eye State", "Japan", "100-0001");
        assertEquals("ok", await(cb -> DataManager.getInstance().updateUserDetails(id, u.get(0), u.get(1), u.get(2),
                u.get(3), u.get(4), u.get(5), u.get(6), u.get(7), u.get(8), u.get(9), false, cb)));
        // The same id after the update shows the address was changed in place, not added anew.
        assertEquals(id, annsAddress().get(0));
        assertEquals(u, annsAddress().subList(1, 11));
    }
}
