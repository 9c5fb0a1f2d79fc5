// Stand-in for the Storefront client library, written from the app's callers.
package com.shopify.buy3;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MutationGraphCall {
    private final GraphClient client;
    private final String query;

    MutationGraphCall(GraphClient client, String query) {
        this.client = client;
        this.query = query;
    }

    /** The callback runs on a background thread; mutations always go to the network. */
    public void enqueue(Function1<? super GraphCallResult<Storefront.Mutation>, Unit> callback) {
        client.enqueue(query, Storefront.Mutation.class, HttpCachePolicy.Default.NETWORK_ONLY, callback);
    }
}
