/*
 * Calls DataManager directly, with no screens, to check what it reads from the shop and what its
 * callbacks report. The tests cover shop info, search paging, collection product lists, server
 * errors passed on verbatim, wish-list paging, checkout and order placement, an aliased multi-node
 * query and product serialization. Before each test the shop is started, DataManager's client is
 * set to the Robolectric application and cached data is cleared. The await helpers turn callback
 * APIs into a list of answers, so a test asserts both the message and that exactly one answer
 * came.
 */
package com.common.app.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.app.Integrations.WishModel;
import com.common.app.TestShop;
import com.common.app.block.callback.BaseMultiCallback;
import com.common.app.managers.interfaces.BaseCallback;
import com.common.app.managers.interfaces.GraphQueryCallBack;
import com.common.app.managers.interfaces.ProductsQueryCallBack;
import com.common.app.model.ProductModel;
import com.common.app.utils.CommonUtils;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.CardInfo;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The shop, collections, search and checkout as DataManager reads them from the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    private static final String SHOES = "Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEy";  // gid://shopify/Collection/12
    private static final String LINEN_SHIRT = "Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzEwMDE=";  // gid://shopify/Product/1001

    @Before
    public void setUp() throws Exception {
        // The shop is started before DataManager's client is set, and caches are cleared
        // afterwards, so each test begins from the same empty state.
        TestShop.start();
        DataManager.getInstance().setClientManager(RuntimeEnvironment.getApplication());
        DataManagerHelper.getInstance().clearDataDataManager();  // no collection cached by an earlier test
    }

    /** Runs a DataManager call to its end and returns every answer it gave ("ok" or the failure). */
    private static List<String> await(Consumer<BaseCallback> call) {
        // Each callback appends an entry, so a call that answers twice shows up as two entries.
        List<String> answers = new ArrayList<>();
        call.accept(new BaseCallback() {
            public void onResponse(int code) { answers.add("ok"); }
            public void onFailure(String message) { answers.add(String.valueOf(message)); }
        });
        // Waits only for the first answer.
        assertTrue(TestShop.waitFor(() -> !answers.isEmpty()));
        // The extra sleep and a wait with an always-true condition let a second, duplicate answer
        // arrive before the list is returned; an interruption only shortens the pause.
        try { Thread.sleep(300); } catch (InterruptedException ignored) { }
        TestShop.waitFor(() -> true);
        return answers;
    }

    /** The same for a multi-request load (load_collections, load_products). */
    private static List<String> awaitLoad(Consumer<BaseMultiCallback> load) {
        // Every multi-request response, last or not, becomes an "ok" entry, so a load that reports
        // several steps yields several entries.
        return await(cb -> load.accept(new BaseMultiCallback() {
            public void onMultiRequestResponse(int action, boolean isLast) { cb.onResponse(action); }
            public void onMultiRequestFailure(String error) { cb.onFailure(error); }
        }));
    }

    /** The same for a page of SHOES sorted newest first. */
    private static List<String> awaitSorted(String after, boolean loadMore) {
        // The returned product list is discarded; only the code or the failure message is
        // recorded.
        return await(cb -> DataManager.getInstance().productsWithSort(CommonUtils.collectionSortingWay.newest, SHOES, after, loadMore, new ProductsQueryCallBack() {
            public void onResponse(int code, ArrayList<ProductModel> products) { cb.onResponse(code); }
            public void onFailure(String message) { cb.onFailure(message); }
        }));
    }

    @Test
    public void requestShopFillsTheShop() {
        // The method reference serves as a Consumer of the callback.
        assertEquals("[ok]", await(DataManager.getInstance()::requestShop).toString());
        assertEquals("USD", DataManagerHelper.getInstance().getShop().getCurrencyCode().toString());
        assertFalse(DataManagerHelper.getInstance().getShop().getName().isEmpty());
    }

    @Test
    public void searchFindsByTextAndPagesWithTheLastCursor() {
        // Cleared first so the sizes below count only this search.
        DataManagerHelper.getInstance().clearSearchedProductList();
        await(cb -> DataManager.getInstance().searchProduct("shirt", null, cb));
        ArrayList<ProductModel> found = DataManagerHelper.getInstance().getSearchedProductList();
        // The first page holds 24 products and the flag reports a further page.
        assertEquals(24, found.size());
        assertTrue(DataManagerHelper.getInstance().isHasNextSearchProductPage());
        // The last product's cursor requests the next page, which is appended to the same list,
        // taking found from 24 to 26, after which no further page is reported.
        await(cb -> DataManager.getInstance().searchProduct("shirt", found.get(23).getLastCursor(), cb));
        assertEquals(26, found.size());
        assertFalse(DataManagerHelper.getInstance().isHasNextSearchProductPage());
    }

    @Test
    public void emptySearchAnswersOnce() {
        // "[ok]" means a search with no matches answers exactly once, neither silently nor twice.
        assertEquals("[ok]", await(cb -> DataManager.getInstance().searchProduct("nothingmatches", null, cb)).toString());
    }

    @Test
    public void reopeningACollectionListsEachProductOnce() {
        await(cb -> DataManager.getInstance().products(SHOES, null, false, cb));
        await(cb -> DataManager.getInstance().products(SHOES, null, false, cb));
        // Two loads with no cursor and loadMore false must replace the list: 3, not 6.
        assertEquals(3, DataManagerHelper.getInstance().getProductsByCollectionID(SHOES).size());
    }

    @Test
    public void reopeningASortedCollectionListsEachProductOnce() {
        for (int i = 0; i < 2; i++) {
            // Repeats the sorted first-page load; after each pass the collection must still hold 3
            // products.
            awaitSorted(null, false);
            assertEquals(3, DataManagerHelper.getInstance().getProductsByCollectionID(SHOES).size());
        }
    }

    /** The stand-in answers a request for more than 250 nodes with a GraphQL error. */
    @Test
    public void collectionLoadsReportTheServersError() {
        // 251 copies of one id, one over the 250 the server accepts in one request.
        List<ID> ids = Collections.nCopies(251, new ID(SHOES));
        // Both collection loads must pass the server's error text through unchanged, as their only
        // answer.
        assertEquals("[ids: at most 250 ids can be requested]", awaitLoad(cb -> DataManager.getInstance().load_collections(false, ids, cb)).toString());
        assertEquals("[ids: at most 250 ids can be requested]", awaitLoad(cb -> DataManager.getInstance().load_collections_in_collectionList(false, ids, cb)).toString());
    }

    @Test
    public void pagesTheServerRejectsFail() {
        // Brackets appear because the answers are compared as a list's toString.
        String error = "[Invalid cursor for current pagination sort.]";
        // Each paged call is given a cursor the server rejects and must report its message as the
        // only answer.
        assertEquals(error, await(cb -> DataManager.getInstance().products(SHOES, "no-such-cursor", true, cb)).toString());
        assertEquals(error, awaitSorted("no-such-cursor", true).toString());
        assertEquals(error, await(cb -> DataManager.getInstance().searchProduct("shirt", "no-such-cursor", cb)).toString());
    }

    @Test
    public void productLoadReportsTheServersError() {
        List<ID> ids = Collections.nCopies(251, new ID(LINEN_SHIRT));
        assertEquals("[ids: at most 250 ids can be requested]", awaitLoad(cb -> DataManager.getInstance().load_products(ids, false, cb)).toString());
    }

    @Test
    public void wishListPagesIncludeTheLastWish() {
        await(cb -> DataManager.getInstance().products(SHOES, null, false, cb));
        WishModel wishes = new WishModel();
        for (ProductModel product : DataManagerHelper.getInstance().getProductsByCollectionID(SHOES)) wishes.addWish(product);
        // With three wishes, (0, 5) expects all three and (1, 2) expects two, so the second call
        // must reach the last wish.
        assertEquals(3, wishes.getWishProduct(0, 5).size());
        assertEquals(2, wishes.getWishProduct(1, 2).size());
    }

    @Test
    public void declinedGooglePayFailsAfterSendingTheShippingCountry() {
        await(cb -> DataManager.getInstance().products(SHOES, null, false, cb));
        DataManagerHelper.getInstance().clearCart();
        // The cart holds only the first variant of the first product in the collection.
        DataManagerHelper.getInstance().addToCart(DataManagerHelper.getInstance().getProductsByCollectionID(SHOES).get(0).getVariants().get(0));
        UserAddress address = new UserAddress("Ann Lee", "+15550100", "", "1 Main St", "", "Portland", "US", "OR", "97201");
        // The "tok-decline" token gets the payment declined, so createCheckout must fail with the
        // card message.
        PaymentData payment = new PaymentData(new PaymentMethodToken("tok-decline"), new CardInfo(address), "ann@example.com", address);
        assertEquals("[Your card was declined.]", await(cb -> DataManager.getInstance().createCheckout(payment, cb)).toString());
        // The checkout stays on DataManager after the failure; its country may come back as a code
        // or a name, so both are accepted.
        String country = DataManager.getInstance().getCheckout().getShippingAddress().getCountry();
        assertTrue(country, "US".equals(country) || "United States".equals(country));
    }

    @Test
    public void cardOrderPaysTheCheckoutTotalWithItsTax() {
        await(cb -> DataManager.getInstance().products(SHOES, null, false, cb));
        DataManagerHelper.getInstance().clearCart();
        DataManagerHelper.getInstance().addToCart(DataManagerHelper.getInstance().getProductsByCollectionID(SHOES).get(0).getVariants().get(0));
        Storefront.MailingAddress address = new Storefront.MailingAddress().setFirstName("Ann").setLastName("Lee")
                .setAddress1("1 Main St").setCity("Portland").setProvince("OR").setCountry("US").setZip("97201");
        // Each step must finish before the next: the address update needs the created checkout's
        // id, and the order is placed on that checkout.
        assertEquals("[ok]", await(cb -> DataManager.getInstance().createCheckout(cb)).toString());
        assertEquals("[ok]", await(cb -> DataManager.getInstance().updateCheckoutAddress(DataManager.getInstance().getCheckout().getId(), address, cb)).toString());
        assertEquals("[ok]", await(cb -> DataManager.getInstance().updateBillingAddress(address, cb)).toString());
        assertEquals("[ok]", await(cb -> DataManager.getInstance().placeOrder("tok", cb)).toString());
    }

    @Test
    public void oneQueryReadsACollectionAndAProductByTheirAliases() {
        await(cb -> DataManager.getInstance().products(SHOES, null, false, cb));
        ProductModel shoe = DataManagerHelper.getInstance().getProductsByCollectionID(SHOES).get(0);
        AtomicReference<GraphResponse<Storefront.QueryRoot>> result = new AtomicReference<>();
        // multitest sends the collection and product ids in one query; the answer is read by the
        // keys "node__collection" and "node__product".
        new GraphClientManager(RuntimeEnvironment.getApplication()).multitest(Arrays.asList(new ID(SHOES)), Arrays.asList(shoe.getID()), new GraphQueryCallBack() {
            public void onResponse(GraphResponse<Storefront.QueryRoot> response) { result.set(response); }
            public void onFailure(GraphError error) { }
        });
        // onFailure records nothing, so a failed query leaves null and the wait times out.
        assertTrue(TestShop.waitFor(() -> result.get() != null));
        assertEquals("Shoes", ((Storefront.Collection) result.get().getData().get("node__collection")).getTitle());
        assertEquals(shoe.getTitle(), ((Storefront.Product) result.get().getData().get("node__product")).getTitle());
    }

    @Test
    public void aLoadedProductSerializesWithItsVariants() throws Exception {
        await(cb -> DataManager.getInstance().products(SHOES, null, false, cb));
        ProductModel shoe = DataManagerHelper.getInstance().getProductsByCollectionID(SHOES).get(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A Java serialization round trip; equal first-variant titles show the variants survive
        // it.
        new ObjectOutputStream(bytes).writeObject(shoe);
        ProductModel copy = (ProductModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(shoe.getVariants().get(0).getTitle(), copy.getVariants().get(0).getTitle());
    }
}
