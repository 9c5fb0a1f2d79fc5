// Stand-in for the Storefront client library, written from the app's callers.
package com.shopify.buy3;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class QueryGraphCall {
    private final GraphClient client;
    private final String query;
    private HttpCachePolicy cachePolicy;

    QueryGraphCall(GraphClient client, String query, HttpCachePolicy cachePolicy) {
        this.client = client;
        this.query = query;
        this.cachePolicy = cachePolicy;
    }

    public QueryGraphCall cachePolicy(HttpCachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
        return this;
    }

    /** The callback runs on a background thread. */
    public void enqueue(Function1<? super GraphCallResult<Storefront.QueryRoot>, Unit> callback) {
        client.enqueue(query, Storefront.QueryRoot.class, cachePolicy, callback);
    }
}
