// Stand-in for the Storefront client library, written from the app's callers.
package com.shopify.buy3;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shopify.graphql.support.TopLevelResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * POSTs {"query": text} to http://&lt;domain&gt;/api/graphql and hands the result to the callback on
 * a background thread. Answers are cached in memory, keyed by query text, once httpCache is set up.
 */
public final class GraphClient {
    public static final Companion Companion = new Companion();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "graph-call");
        t.setDaemon(true);
        return t;
    });

    private final String url;
    private final String accessToken;
    private HttpCachePolicy defaultPolicy = HttpCachePolicy.Default.NETWORK_ONLY;
    private long cacheMaxChars; // 0: no cache
    private long cacheChars;
    private final Map<String, Cached> cache = new LinkedHashMap<>(16, 0.75f, true);

    private GraphClient(String shopDomain, String accessToken) {
        // Plain HTTP, whereas the real client always builds an HTTPS address.
        this.url = "http://" + shopDomain + "/api/graphql";
        this.accessToken = accessToken;
    }

    public static final class Companion {
        private Companion() {
        }

        public GraphClient build(Context context, String shopDomain, String accessToken, Function1<? super Config, Unit> configure) {
            GraphClient client = new GraphClient(shopDomain, accessToken);
            configure.invoke(client.new Config());
            return client;
        }
    }

    public final class Config {
        /** The cache lives in memory; the directory is not used. */
        public void httpCache(File directory, Function1<? super HttpCacheConfig, Unit> configure) {
            cacheMaxChars = Long.MAX_VALUE;
            configure.invoke(new HttpCacheConfig());
        }
    }

    public final class HttpCacheConfig {
        public void setCacheMaxSizeBytes(long bytes) {
            // The limit is checked against the UTF-16 character count of response bodies held in
            // memory, not bytes in an on-disk cache as in the real client.
            cacheMaxChars = bytes;
        }

        public void setDefaultCachePolicy(HttpCachePolicy policy) {
            defaultPolicy = policy;
        }
    }

    public QueryGraphCall queryGraph(Storefront.QueryRootQuery query) {
        return new QueryGraphCall(this, query.toString(), defaultPolicy);
    }

    /** A null mutation (the app's Google Pay path) is delivered as a Failure. */
    public MutationGraphCall mutateGraph(Storefront.MutationQuery mutation) {
        return new MutationGraphCall(this, mutation == null ? null : mutation.toString());
    }

    <T extends Storefront.R> void enqueue(String query, Class<T> type, HttpCachePolicy policy,
                                          Function1<? super GraphCallResult<T>, Unit> callback) {
        EXECUTOR.execute(() -> callback.invoke(execute(query, type, policy)));
    }

    private <T extends Storefront.R> GraphCallResult<T> execute(String query, Class<T> type, HttpCachePolicy policy) {
        try {
            if (query == null) throw new GraphError("No operation to send", null);
            long expire = policy.expireMillis >= 0 ? policy.expireMillis : defaultPolicy.expireMillis;
            String body = policy.fetch == HttpCachePolicy.Fetch.CACHE_FIRST ? cached(query, expire) : null;
            if (body != null) return new GraphCallResult.Success<>(parse(body, type));
            try {
                body = post(query);
            } catch (IOException e) {
                body = policy.fetch == HttpCachePolicy.Fetch.NETWORK_FIRST ? cached(query, expire) : null;
                if (body == null) throw new GraphError("Network error: " + e, e);
                return new GraphCallResult.Success<>(parse(body, type));
            }
            GraphResponse<T> response = parse(body, type);
            if (policy.fetch != HttpCachePolicy.Fetch.NETWORK_ONLY && !response.getHasErrors()) store(query, body);
            return new GraphCallResult.Success<>(response);
        } catch (GraphError e) {
            return new GraphCallResult.Failure<>(e);
        }
    }

    private String post(String query) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(30_000);
            c.setReadTimeout(30_000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.setRequestProperty("Accept", "application/json");
            c.setRequestProperty("X-Shopify-Storefront-Access-Token", accessToken);
            JsonObject request = new JsonObject();
            request.addProperty("query", query);
            try (OutputStream out = c.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                }
            }
            String body = bytes.toString("UTF-8");
            // An error status still carries a GraphQL answer when the body is a JSON object.
            if (code / 100 != 2 && !body.trim().startsWith("{")) throw new IOException("HTTP " + code + " " + c.getResponseMessage());
            return body;
        } finally {
            c.disconnect();
        }
    }

    private static <T extends Storefront.R> GraphResponse<T> parse(String body, Class<T> type) throws GraphError {
        try {
            TopLevelResponse top = new TopLevelResponse(JsonParser.parseString(body).getAsJsonObject());
            T data = null;
            if (top.getData() != null) {
                data = type.getConstructor().newInstance();
                data.fill(top.getData());
            }
            return new GraphResponse<>(data, top.getErrors());
        } catch (Exception e) {
            throw new GraphError("Invalid response: " + e, e);
        }
    }

    private static final class Cached {
        final long time = System.currentTimeMillis();
        final String body;

        Cached(String body) {
            this.body = body;
        }
    }

    /** The cached answer if it is younger than expireMillis (any age when negative). */
    private synchronized String cached(String query, long expireMillis) {
        Cached c = cache.get(query);
        return c != null && (expireMillis < 0 || System.currentTimeMillis() - c.time < expireMillis) ? c.body : null;
    }

    /** Keeps the answer, dropping the least recently used ones beyond the size limit. */
    private synchronized void store(String query, String body) {
        Cached old = cache.put(query, new Cached(body));
        cacheChars += body.length() - (old == null ? 0 : old.body.length());
        for (Iterator<Cached> it = cache.values().iterator(); cacheChars > cacheMaxChars && it.hasNext(); ) {
            cacheChars -= it.next().body.length();
            it.remove();
        }
    }
}
