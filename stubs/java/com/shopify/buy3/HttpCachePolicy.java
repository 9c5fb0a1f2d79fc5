// Stand-in for the Storefront client library, written from the app's callers.
package com.shopify.buy3;

import java.util.concurrent.TimeUnit;

/** How a query uses the client's response cache, which is keyed by the query text. */
public final class HttpCachePolicy {
    enum Fetch { CACHE_FIRST, NETWORK_FIRST, NETWORK_ONLY }

    final Fetch fetch;
    /** Age in ms after which a cached answer is stale; -1 means the client's default. */
    final long expireMillis;

    private HttpCachePolicy(Fetch fetch, long expireMillis) {
        this.fetch = fetch;
        this.expireMillis = expireMillis;
    }

    public HttpCachePolicy expireAfter(long time, TimeUnit unit) {
        return new HttpCachePolicy(fetch, unit.toMillis(time));
    }

    public static final class Default {
        /** A fresh cached answer if there is one, else the network. */
        public static final HttpCachePolicy CACHE_FIRST = new HttpCachePolicy(Fetch.CACHE_FIRST, -1);
        /** The network; a fresh cached answer if the network fails. */
        public static final HttpCachePolicy NETWORK_FIRST = new HttpCachePolicy(Fetch.NETWORK_FIRST, -1);
        /** The network, and nothing is cached. */
        public static final HttpCachePolicy NETWORK_ONLY = new HttpCachePolicy(Fetch.NETWORK_ONLY, -1);

        private Default() {
        }
    }
}
