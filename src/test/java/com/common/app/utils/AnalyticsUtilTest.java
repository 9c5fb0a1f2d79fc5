/*
 * Loads a product through DataManager, logs an add-to-cart event for its first variant with
 * AnalyticsUtil, and checks the event's ids through a Robolectric shadow of FirebaseAnalytics that
 * keeps each add_to_cart bundle. The shop is opened first so the event can carry its currency, and
 * the ids are expected as plain numbers rather than the product's ID string.
 */
package com.common.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.common.app.TestShop;
import com.common.app.block.callback.BaseMultiCallback;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.model.ProductModel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.shopify.graphql.support.ID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The analytics events the app builds for products read from the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsUtilTest.LoggedEvents.class)
public class AnalyticsUtilTest {
    private static final String DENIM_SHIRT = "Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzEwMDI=";  // gid://shopify/Product/1002

    /** Keeps the events the app hands to Firebase Analytics. */
    @Implements(FirebaseAnalytics.class)
    public static class LoggedEvents {
        /**
         * Static, so events logged on any FirebaseAnalytics instance collect in one list, in
         * logging order.
         */
        static final List<Bundle> ADD_TO_CART = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Other event names are dropped; only add_to_cart bundles are kept for the checks.
            if (name.equals(FirebaseAnalytics.Event.ADD_TO_CART)) ADD_TO_CART.add(params);
        }
    }

    @Test
    public void addToCartCarriesTheNumericProductAndVariantIds() throws Exception {
        assertTrue(TestShop.openShop());  // the shop's currency goes into the event
        List<String> answers = new ArrayList<>();
        DataManager.getInstance().load_product(new ID(DENIM_SHIRT), new BaseMultiCallback() {
            public void onMultiRequestResponse(int action, boolean isLast) { answers.add("ok"); }
            public void onMultiRequestFailure(String error) { answers.add(error); }
        });
        // One answer, success or error text, means load_product has finished, after which the
        // product is looked up in DataManagerHelper by the same id.
        assertTrue(TestShop.waitFor(() -> answers.size() == 1));
        ProductModel product = DataManagerHelper.getInstance().getProductByID(DENIM_SHIRT);
        // Quantity 1 for the first variant; the bundle is read straight after, so the event must
        // be logged within this call.
        AnalyticsUtil.getInstance(RuntimeEnvironment.getApplication()).logAddToCartEvent(product, product.getVariants().get(0), 1);
        Bundle event = LoggedEvents.ADD_TO_CART.get(0);
        // The numeric product id 1002 is expected, and the variant id 100201 under the custom key
        // variant_id.
        assertEquals("1002", event.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("100201", event.getString("variant_id"));
    }
}
