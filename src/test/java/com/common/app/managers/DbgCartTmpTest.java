package com.common.app.managers;

import com.common.app.TestShop;
import com.shopify.graphql.support.ID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbgCartTmpTest {
    @Test
    public void dbg() throws Exception {
        TestShop.start();
        DataManager.getInstance().setClientManager(RuntimeEnvironment.getApplication());
        boolean[] done = {false};
        DataManager.getInstance().load_product(new ID("gid://shopify/Product/1001"), new com.common.app.block.callback.BaseMultiCallback() {
            public void onMultiRequestResponse(int action, boolean isLast) { done[0] = true; }
            public void onMultiRequestFailure(String error) { done[0] = true; }
        });
        TestShop.waitFor(() -> done[0]);
        com.common.app.model.ProductModel shirt = DataManager.getInstance().getProductByID("gid://shopify/Product/1001");
        DataManagerHelper.getInstance().clearCart();
        DataManagerHelper.getInstance().addToCart(shirt.getVariants().get(0));
        DataManagerHelper.getInstance().addToCart(shirt.getVariants().get(1));
        done[0] = false;
        System.err.println("DBG ids " + DataManagerHelper.getInstance().getCartItemVariantIds());
        DataManager.getInstance().mClientManager.getProductVariantForLatestCart(DataManagerHelper.getInstance().getCartItemVariantIds(), new com.common.app.managers.interfaces.GraphQueryCallBack() {
            public void onResponse(com.shopify.buy3.GraphResponse<com.shopify.buy3.Storefront.QueryRoot> r) { System.err.println("DBG ok " + r.getHasErrors() + " " + r.getErrors()); done[0] = true; }
            public void onFailure(com.shopify.buy3.GraphError e) { System.err.println("DBG err " + e); e.printStackTrace(); done[0] = true; }
        });
        TestShop.waitFor(() -> done[0]);
    }
}
