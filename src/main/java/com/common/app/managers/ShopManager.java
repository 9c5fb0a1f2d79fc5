/*
 * Singleton that loads the store's shop record into DataManagerHelper. requestShop checks the
 * inherited client state, then calls GraphClientManager.getShop. It reports HTTP_OK on success, or
 * a failure message for GraphQL errors, a missing shop, or a transport error.
 */
package com.common.app.managers;

import com.common.app.managers.interfaces.BaseCallback;
import com.common.app.managers.interfaces.GraphQueryCallBack;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;

import java.net.HttpURLConnection;

public class ShopManager extends AbsManager {
    private static final ShopManager INSTANCE = new ShopManager();

    public static ShopManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns without calling the callback here when isGraphClientEnable reports false; that check
     * gets the callback as well.
     */
    public void requestShop(BaseCallback callback) {
        if (!isGraphClientEnable(callback)) {
            return;
        }

        mClientManager.getShop(new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<Storefront.QueryRoot> response) {
                // Any GraphQL error fails the request, even when data is partly present.
                if (response.getHasErrors()) {
                    callOnFailure(callback, "Response: Errors retrieving shop");
                } else {
                    Storefront.Shop shop = response.getData().getShop();

                    // The shop is stored before the callback fires, so callers can read it from
                    // DataManagerHelper inside the response.
                    if (shop != null) {
                        DataManagerHelper.getInstance().setShop(shop);

                        callOnResponse(callback, HttpURLConnection.HTTP_OK);
                    } else {
                        callOnFailure(callback, "Response: " + response.getErrors().get(0).message());
                    }
                }
            }

            @Override
            public void onFailure(GraphError error) {
                callOnFailure(callback, error.getLocalizedMessage());
            }
        });
    }
}
