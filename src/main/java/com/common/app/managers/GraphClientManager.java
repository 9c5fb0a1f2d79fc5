/*
 * Sends every Storefront GraphQL request the app makes through one cached GraphClient, then hands
 * each result back through a callback. Each request method gets its query or mutation from
 * ClientQuery or ClientMutation, picks a cache policy or keeps the client default, and enqueues
 * the call on mClient. It then forwards a Success response to onResponse or a Failure error to
 * onFailure. Results arrive asynchronously, so callers must react in the callback rather than
 * after the call returns. The shop domain and key are static and shared; changeShop overwrites
 * them and swaps in a new client, so later requests go to the new shop.
 */
package com.common.app.managers;

import android.content.Context;

import com.common.app.JCurveApp;
import com.common.app.R;
import com.common.app.managers.interfaces.GraphMutationCallBack;
import com.common.app.managers.interfaces.GraphQueryCallBack;
import com.common.app.model.CurrentUser;
import com.common.app.utils.AnalyticsUtil;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ObjectUtil;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.HttpCachePolicy;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.RetryHandler;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import com.shopify.graphql.support.Nullable;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * GraphClientManager
 * <p>
 * Manages {@link GraphClient} communication
 */

public final class GraphClientManager {
    // your shop's unique URL
    public static String SHOP_DOMAIN = JCurveApp.getAppContext().getResources().getString(R.string.shopify_store_url_value);
    /**
     * Both SHOP_DOMAIN and API_KEY are read from string resources when the class initializes, so
     * JCurveApp's application context must already exist the first time this class is touched.
     * changeShop later overwrites both values.
     */
    private static String API_KEY = JCurveApp.getAppContext().getResources().getString(R.string.shopify_store_front_key);

    public final static String MERCHANT_ID = "merchant.estore.your.id";
    public final static String PUBLIC_KEY = "";

    /**
     * Generated once when the class is initialized, so the same value is shared by every use
     * within one app process; a fresh process gets a new random UUID.
     */
    public final static String IDEMPOTENCY_KEY = UUID.randomUUID().toString();

    /**
     * The one client every request below goes through. It is not final because changeShop replaces
     * it with a client built for another shop.
     */
    private GraphClient mClient;

    /**
     * Builds the client for the shop named in resources, with an LRU disk HTTP cache in the app
     * cache directory. The limit is 10 * 1024 * 1024 = 10,485,760 bytes. The default policy is
     * CACHE_FIRST expiring after 10 minutes, and it applies to every query below that sets no
     * cachePolicy of its own.
     */
    GraphClientManager(Context context) {
        mClient = GraphClient.Companion.build(context, SHOP_DOMAIN, API_KEY, config -> {

            //enable cache - here we set up to 10MB cache on disk
            config.httpCache(context.getCacheDir(),
                    lruHttpCacheDiskConfig -> {
                        // setting Maximal cache size in bytes
                        lruHttpCacheDiskConfig.setCacheMaxSizeBytes(10 * 1024 * 1024L);
                        // setting default cache policy with expiration time 10 minutes after caching
                        lruHttpCacheDiskConfig.setDefaultCachePolicy(
                                HttpCachePolicy.Default.CACHE_FIRST
                                        .expireAfter(10, TimeUnit.MINUTES)
                        );
                        // The builder lambdas are Kotlin functions returning Unit, so the Java
                        // lambdas must return Unit.INSTANCE explicitly; the outer lambda on the
                        // later line needs it too.
                        return Unit.INSTANCE;
                    }
            );
            return Unit.INSTANCE;
        });
    }

    /**
     * Updates the shared static domain and key first, then builds a fresh client against link and
     * key with the same 10 MB, 10-minute CACHE_FIRST cache. The new client reuses the same cache
     * directory as the old one. Calls already enqueued on the previous client are not cancelled
     * here; only calls made after this returns use the new shop.
     */
    void changeShop(Context mContext, String link, String key) {
        updateShopInfo(link, key);
        mClient = null;
        mClient = GraphClient.Companion.build(mContext, link, key, config -> {

            //enable cache
            config.httpCache(mContext.getCacheDir(),
                    lruHttpCacheDiskConfig -> {
                        // setting LRU disk cache size in bytes
                        lruHttpCacheDiskConfig.setCacheMaxSizeBytes(10 * 1024 * 1024L);
                        // setting default cache policy with expiration time 10 minutes after caching
                        lruHttpCacheDiskConfig.setDefaultCachePolicy(
                                HttpCachePolicy.Default.CACHE_FIRST
                                        .expireAfter(10, TimeUnit.MINUTES)
                        );
                        return Unit.INSTANCE;
                    }
            );
            return Unit.INSTANCE;
        });


    }

    void getShop(GraphQueryCallBack callback) {
        Storefront.QueryRootQuery query = ClientQuery.queryForShop();
        // NETWORK_FIRST asks the server first and falls back to a cached response only if the
        // network fails, so shop data stays current when online.
        QueryGraphCall call = mClient.queryGraph(query).cachePolicy(HttpCachePolicy.Default.NETWORK_FIRST);
        //setup retry handler with 5 attempts and constant delay between retries in 1 second
        RetryHandler.Companion.build(1, TimeUnit.SECONDS, builder -> {
            builder.maxAttempts(5);
            return Unit.INSTANCE;
        });
        // The call runs asynchronously. Any result that is not a GraphCallResult.Success is cast
        // to Failure, and the two branches are exclusive, so the callback gets exactly one of
        // onResponse or onFailure.
        call.enqueue(storefrontQueryRootGraphCallResult -> {
            if (storefrontQueryRootGraphCallResult instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) storefrontQueryRootGraphCallResult).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) storefrontQueryRootGraphCallResult).getError());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Paged query: nextCursor is passed unchanged to ClientQuery, so the caller feeds back the
     * cursor from the previous page to fetch the next one.
     */
    void getCollections(String nextCursor, GraphQueryCallBack callback) {
        Storefront.QueryRootQuery query = ClientQuery.queryCollections(nextCursor);

        mClient.queryGraph(query).cachePolicy(HttpCachePolicy.Default.NETWORK_FIRST).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Same paging and NETWORK_FIRST flow as getCollections, limited to the products of
     * collectionID.
     */
    void getProducts(ID collectionID, String nextCursor, GraphQueryCallBack callback) {
        Storefront.QueryRootQuery query = ClientQuery.queryProducts(collectionID, nextCursor);

        mClient.queryGraph(query).cachePolicy(HttpCachePolicy.Default.NETWORK_FIRST).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Like getProducts, but ClientQuery also applies the given sort order, so changing sortWay
     * changes which products each page holds.
     */
    void getProductsWithSort(CommonUtils.collectionSortingWay sortWay, ID collectionID, String nextCursor, GraphQueryCallBack callback) {
        Storefront.QueryRootQuery query = ClientQuery.queryProductsWithSort(sortWay, collectionID, nextCursor);

        mClient.queryGraph(query).cachePolicy(HttpCachePolicy.Default.NETWORK_FIRST).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * The caller supplies the customer access token; this method does not read CurrentUser, unlike
     * the update and create mutations below.
     */
    void getCustomerOrders(String accessToken, String nextCursor, GraphQueryCallBack callback) {
        Storefront.QueryRootQuery query = ClientQuery.queryForCustomerOrders(accessToken, nextCursor);

        mClient.queryGraph(query).cachePolicy(HttpCachePolicy.Default.NETWORK_FIRST).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * The raw Mutation response goes to the callback untouched, so the caller must read the
     * created access token or any errors from it.
     */
    void login(String email, String password, GraphMutationCallBack callback) {
        Storefront.MutationQuery mutation = ClientMutation.mutationForLoginUser(new Storefront.CustomerAccessTokenCreateInput(email, password));

        mClient.mutateGraph(mutation).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.Mutation>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.Mutation>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    void register(String email, String password, String firstName, String lastName,
                  @Nullable boolean acceptsMarketing, GraphMutationCallBack callback) {
        // Unlike the other mutations, this one is built by ClientQuery rather than ClientMutation,
        // so look there when changing the registration fields.
        Storefront.MutationQuery mutation = ClientQuery.mutationForCreateUser(email, password, firstName, lastName, acceptsMarketing);
        mClient.mutateGraph(mutation).enqueue(storefrontMutationGraphCallResult -> {
            if (storefrontMutationGraphCallResult instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.Mutation>) storefrontMutationGraphCallResult).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.Mutation>) storefrontMutationGraphCallResult).getError());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * No cachePolicy is set, so the client default applies. A repeat call within 10 minutes of a
     * cached success can return that stored response instead of reaching the server.
     */
    void getUserDetails(String accessToken, GraphQueryCallBack callback) {

        Storefront.QueryRootQuery query = ClientQuery.queryUserDetails(accessToken);

        mClient.queryGraph(query).enqueue(storefrontQueryRootGraphCallResult -> {
            if (storefrontQueryRootGraphCallResult instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) storefrontQueryRootGraphCallResult).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) storefrontQueryRootGraphCallResult).getError());
            }
            return Unit.INSTANCE;
        });
    }


    /**
     * Also uses the default 10-minute CACHE_FIRST policy, so a list fetched just before an address
     * change can still be served from cache afterward.
     */
    void getUserAddresses(String accessToken, GraphQueryCallBack callback) {
        Storefront.QueryRootQuery query = ClientQuery.queryUserAddresses(accessToken);

        mClient.queryGraph(query).enqueue(storefrontQueryRootGraphCallResult -> {
            if (storefrontQueryRootGraphCallResult instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) storefrontQueryRootGraphCallResult).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) storefrontQueryRootGraphCallResult).getError());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * The access token is read from the CurrentUser singleton when this runs, so a user must be
     * signed in first. The same holds for the address and default-address mutations below.
     */
    void updateUserDetails(String firstName, String lastName, String phone, GraphMutationCallBack callback) {
        Storefront.MutationQuery mutation = ClientMutation.mutationForUpdateUser(CurrentUser.getInstance().getAccessToken(), firstName, lastName, phone);
        mClient.mutateGraph(mutation).enqueue(result -> {

            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.Mutation>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.Mutation>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    void updateUserDefaultAddress(ID addressID, GraphMutationCallBack callback) {
        // Only the address ID is sent; the server is asked to make that existing address the
        // customer's default.
        Storefront.MutationQuery mutation = ClientMutation.mutationForUpdateBillingAddress(CurrentUser.getInstance().getAccessToken(), addressID);

        mClient.mutateGraph(mutation).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.Mutation>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.Mutation>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    void createUserAddress(String firstName, String lastName, String Company, String address1, String address2,
                           String city, String state, String country, String zip, String phoneNbr, GraphMutationCallBack callback) {
        // phoneNbr is passed before Company here, unlike this method's own parameter order,
        // because the call must match ClientMutation's parameter order. Keep the two in step when
        // editing either signature.
        Storefront.MutationQuery mutation = ClientMutation.mutationForCreateAddress(CurrentUser.getInstance().getAccessToken(), firstName, lastName, phoneNbr, Company, address1,
                address2, city, state, country, zip);
        mClient.mutateGraph(mutation).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.Mutation>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.Mutation>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    void updateUserAddress(String addressFirstName, String addressLastName, String addressCompany, String addressAddress1, String addressAddress2,
                           String addressCity, String addressState, String addressCountry, String addressZip, String addressPhoneNbr, String addressId, GraphMutationCallBack callback) {
        // The arguments are reordered to fit ClientMutation: addressId comes first, phone comes
        // before company, and zip comes before country. Any change to one signature needs the same
        // change here.
        Storefront.MutationQuery mutation = ClientMutation.mutationForUpdateAddress(CurrentUser.getInstance().getAccessToken(),
                addressId, addressFirstName, addressLastName, addressPhoneNbr, addressCompany, addressAddress1, addressAddress2, addressCity,
                addressState, addressZip, addressCountry);

        mClient.mutateGraph(mutation).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.Mutation>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.Mutation>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    void createCheckout(GraphMutationCallBack callback) {
        // The checkout is created for the email held by CurrentUser when this runs, not for an
        // email passed in by the caller.
        Storefront.MutationQuery mutation = ClientMutation.mutationForCreateCheckout(CurrentUser.getInstance().getEmail());

        mClient.mutateGraph(mutation).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.Mutation>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.Mutation>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    void updateCheckoutEmail(ID checkoutId, String email, GraphMutationCallBack callback) {
        // checkoutId is converted with toString, so a null ID throws NullPointerException before
        // any request is sent.
        Storefront.MutationQuery mutation = ClientMutation.createUpdateCheckoutEmail(checkoutId.toString(), email);
        mClient.mutateGraph(mutation).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.Mutation>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.Mutation>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    void updateCheckoutAddress(ID checkoutId, Storefront.MailingAddress address, GraphMutationCallBack callback) {
        // Copies fields out of the MailingAddress one by one, passing its province as the region
        // value, so a field left null on the address is passed on as null.
        Storefront.MutationQuery mutation = ClientMutation.createUpdateCheckoutAddress(checkoutId.toString(), address.getAddress1(), address.getAddress2(),
                address.getFirstName(), address.getLastName(),
                address.getPhone(), address.getZip(),
                address.getCity(), address.getCountry(), address.getProvince());
        mClient.mutateGraph(mutation).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.Mutation>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.Mutation>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    void resetUserPassword(String email, GraphMutationCallBack callback) {
        Storefront.MutationQuery mutation = ClientMutation.mutationForRecoverPassword(email);

        mClient.mutateGraph(mutation).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.Mutation>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.Mutation>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * The card order reads DataManager's billing address; Google Pay sends the billingAddress given.
     */
    void placeOrder(String paymentToken, PaymentMethod paymentMethod, Storefront.MailingAddress billingAddress, GraphMutationCallBack callback) {
        Storefront.MutationQuery query;
        // The payment method decides which mutation is built. CARD_PAYMENT uses only the token and
        // ignores billingAddress, while GOOGLE_PAY sends the token together with the given
        // billingAddress.
        switch (paymentMethod) {
            case CARD_PAYMENT:
                query = ClientMutation.createCreditCardOrder(paymentToken);
                break;
            case GOOGLE_PAY:
                query = ClientMutation.createGooglePayOrder(paymentToken, billingAddress);
                break;
            default:
                query = null;
                break;
        }

        mClient.mutateGraph(query).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.Mutation>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.Mutation>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * This overload takes explicit IDs instead of a cursor. checkAPILimit only logs and never
     * blocks the request. CACHE_FIRST with a 5-minute expiry overrides the client's 10-minute
     * default for this call.
     */
    void getCollections(List<ID> IDsList, GraphQueryCallBack callback) {
        checkAPILimit(IDsList, "getCollections");
        Storefront.QueryRootQuery query = ClientQuery.queryCollectionsProducts(IDsList);
        mClient.queryGraph(query).cachePolicy(HttpCachePolicy.Default.CACHE_FIRST.expireAfter(5, TimeUnit.MINUTES))
                .enqueue(result -> {
                    if (result instanceof GraphCallResult.Success) {
                        callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse());
                    } else {
                        callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
                    }
                    return Unit.INSTANCE;
                });
    }

    /**
     * Runs the lighter collections query under the client default policy; the size check again
     * only records analytics.
     */
    void getCollectionsAsLight(List<ID> IDsList, GraphQueryCallBack callback) {
        checkAPILimit(IDsList, "getCollectionsAsLight");
        Storefront.QueryRootQuery query = ClientQuery.queryCollectionsAsLight(IDsList);

        mClient.queryGraph(query).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Batch product fetch with the same 5-minute CACHE_FIRST policy and logging-only size check as
     * the ID-based getCollections.
     */
    void getProducts(List<ID> IDsList, GraphQueryCallBack callback) {
        checkAPILimit(IDsList, "getProducts");
        Storefront.QueryRootQuery query = ClientQuery.queryProducts(IDsList);
        mClient.queryGraph(query).cachePolicy(HttpCachePolicy.Default.CACHE_FIRST.expireAfter(5, TimeUnit.MINUTES))
                .enqueue(result -> {
                    if (result instanceof GraphCallResult.Success) {
                        callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse());
                    } else {
                        callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
                    }
                    return Unit.INSTANCE;
                });
    }

    void getProduct(ID pId, GraphQueryCallBack callback) {
        Storefront.QueryRootQuery query = ClientQuery.queryProduct(pId);

        // CACHE_FIRST is set without expireAfter here, so a stored response is preferred over a
        // network call.
        mClient.queryGraph(query).cachePolicy(HttpCachePolicy.Default.CACHE_FIRST).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * NETWORK_ONLY means the cart's variants are always fetched from the server and never served
     * from the disk cache.
     */
    void getProductVariantForLatestCart(List<ID> productIDList, GraphQueryCallBack callback) {
        checkAPILimit(productIDList, "getProductVariantForLatestCart");

        Storefront.QueryRootQuery query = ClientQuery.queryProductsForLatestCart(productIDList);
        mClient.queryGraph(query).cachePolicy(HttpCachePolicy.Default.NETWORK_ONLY)
                .enqueue(result -> {
                    if (result instanceof GraphCallResult.Success) {
                        callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse());
                    } else {
                        callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
                    }
                    return Unit.INSTANCE;
                });
    }

    void searchProducts(String searchTerm, String nextCursor, GraphQueryCallBack callback) {
        Storefront.QueryRootQuery query = ClientQuery.queryForSearchProduct(searchTerm, nextCursor);

        mClient.queryGraph(query).cachePolicy(HttpCachePolicy.Default.NETWORK_FIRST).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    void multitest(List<ID> collectionsList, List<ID> productList, GraphQueryCallBack callback) {
        // Collections and products are requested in one combined query under the default cache
        // policy. No size check runs for either list.
        Storefront.QueryRootQuery query = ClientQuery.multiquerytest(collectionsList, productList);

        mClient.queryGraph(query).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Only menuIDList passes through the size check before the menu query is sent with the default
     * cache policy.
     */
    void getCollectionProductForMenu(List<ID> menuIDList, GraphQueryCallBack callback) {
        checkAPILimit(menuIDList, "getCollectionProductForMenu");
        Storefront.QueryRootQuery query = ClientQuery.queryCollectionsProductsForMenu(menuIDList);

        mClient.queryGraph(query).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    void fetchProductRecommendation(ID pID, GraphQueryCallBack callback) {
        Storefront.QueryRootQuery query = ClientQuery.queryForProductRecommendation(pID);

        mClient.queryGraph(query).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Writes the static fields, so the change is seen by every instance and by any code reading
     * SHOP_DOMAIN; it must run before the new client is built.
     */
    private void updateShopInfo(String link, String key) {
        SHOP_DOMAIN = link;
        API_KEY = key;
    }

    void getProductAsLight(ID pId, GraphQueryCallBack callback) {
        Storefront.QueryRootQuery query = ClientQuery.queryProductAsLight(pId);

        // NETWORK_ONLY skips the cache, so each call reflects the server's current product state.
        mClient.queryGraph(query).cachePolicy(HttpCachePolicy.Default.NETWORK_ONLY).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                callback.onResponse(((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse());
            } else {
                callback.onFailure(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * <hr/>
     * Logs an analytics event when a GraphQL call carries more than 250 IDs.
     *
     * @param ids    - list of items in the GraphQL call
     * @param method - name of the {@link GraphClientManager} method where the call is executed
     */
    private void checkAPILimit(List<ID> ids, String method) {
        // A null list returns at once without logging, while an empty list falls through with a
        // size of 0 and logs nothing.
        if (ObjectUtil.isNull(ids)) {
            return;
        }

        int len = ids.size();

        // The limit is exclusive: 250 IDs logs nothing, while 251 IDs logs the method name
        // together with the count 251.
        if (len > 250) {
            AnalyticsUtil.getInstance(JCurveApp.getAppContext()).logApiDeprecation(method, ids.size());
        }
    }
}
