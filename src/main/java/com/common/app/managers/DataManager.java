/*
 * Singleton that links screens to two back ends: Shopify Storefront requests sent through the
 * inherited mClientManager, and Firestore documents that describe the shop's settings, design,
 * menu and page blocks. Most request methods take a callback, turn the GraphQL response or
 * Firestore result into model objects, store them in DataManagerHelper or CurrentUser, and then
 * report RESULT_OK or the first error message. The checkout and billing address live in fields
 * here, read under mLock, and several checkout changes also call notifyObservers. Every Firestore
 * method reads the db field, so setDBInstance has to run before them if the main database is
 * wanted.
 */
package com.common.app.managers;

import android.content.Context;
import android.util.Log;

import com.common.app.JCurveApp;
import com.common.app.R;
import com.common.app.block.callback.BaseMultiCallback;
import com.common.app.block.callback.FirebaseCallBack;
import com.common.app.block.model.BasicBlock;
import com.common.app.block.model.CollectionBannerBlock;
import com.common.app.block.model.CollectionBlock;
import com.common.app.block.model.CollectionListBlock;
import com.common.app.block.model.CountDownBannerBlock;
import com.common.app.block.model.CustomBannerBlock;
import com.common.app.block.model.ProductBlock;
import com.common.app.block.model.PromoCodeBlock;
import com.common.app.block.model.SlideShowBlock;
import com.common.app.managers.interfaces.BaseCallback;
import com.common.app.managers.interfaces.GraphMutationCallBack;
import com.common.app.managers.interfaces.GraphQueryCallBack;
import com.common.app.managers.interfaces.ProductVariantQueryCallBack;
import com.common.app.managers.interfaces.ProductsQueryCallBack;
import com.common.app.menu.basicMenuItem;
import com.common.app.menu.menuFirebaseCallBack;
import com.common.app.menu.menuShopifyCallback;
import com.common.app.model.CollectionModel;
import com.common.app.model.CurrentUser;
import com.common.app.model.OrderModel;
import com.common.app.model.ProductModel;
import com.common.app.model.SingleCollectionModel;
import com.common.app.model.SingleProductModel;
import com.common.app.service.PreviewShopSearchCompleteListener;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ObjectUtil;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.CardInfo;
import com.google.android.gms.wallet.PaymentData;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.luseen.logger.Logger;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront.Checkout;
import com.shopify.buy3.Storefront.CheckoutCompleteWithCreditCardPayload;
import com.shopify.buy3.Storefront.CheckoutCompleteWithTokenizedPaymentPayload;
import com.shopify.buy3.Storefront.CheckoutCreatePayload;
import com.shopify.buy3.Storefront.CheckoutEmailUpdatePayload;
import com.shopify.buy3.Storefront.CheckoutShippingAddressUpdatePayload;
import com.shopify.buy3.Storefront.Collection;
import com.shopify.buy3.Storefront.CollectionConnection;
import com.shopify.buy3.Storefront.CollectionEdge;
import com.shopify.buy3.Storefront.Customer;
import com.shopify.buy3.Storefront.CustomerAccessToken;
import com.shopify.buy3.Storefront.CustomerAccessTokenCreatePayload;
import com.shopify.buy3.Storefront.CustomerAddressCreatePayload;
import com.shopify.buy3.Storefront.CustomerAddressUpdatePayload;
import com.shopify.buy3.Storefront.CustomerCreatePayload;
import com.shopify.buy3.Storefront.CustomerDefaultAddressUpdatePayload;
import com.shopify.buy3.Storefront.CustomerRecoverPayload;
import com.shopify.buy3.Storefront.MailingAddress;
import com.shopify.buy3.Storefront.MailingAddressConnection;
import com.shopify.buy3.Storefront.Mutation;
import com.shopify.buy3.Storefront.Node;
import com.shopify.buy3.Storefront.OrderEdge;
import com.shopify.buy3.Storefront.Payment;
import com.shopify.buy3.Storefront.Product;
import com.shopify.buy3.Storefront.ProductConnection;
import com.shopify.buy3.Storefront.ProductEdge;
import com.shopify.buy3.Storefront.ProductVariant;
import com.shopify.buy3.Storefront.QueryRoot;
import com.shopify.buy3.Storefront.Shop;
import com.shopify.buy3.Storefront.UserError;
import com.shopify.graphql.support.ID;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Eager singleton: INSTANCE is built when the class loads and the constructor is private, so every
 * caller shares the same cached checkout, billing address and Firestore handle.
 */
@SuppressWarnings("SpellCheckingInspection")
public final class DataManager extends AbsManager {

    private static final DataManager INSTANCE = new DataManager();

    /**
     * Page sizes for the Storefront queries. Every one except QUERY_LIMIT_ORDER_COUNT is returned
     * by one of the getters at the end of the class. The light-mode values shrink what is fetched
     * per item, for example 6 products and 1 variant per collection in a collection list instead
     * of 24 and 250.
     */
    public static final int QUERY_LIMIT_ORDER_COUNT = 24;
    public static final int QUERY_LIMIT_PRODUCT_COUNT = 24;
    public static final int QUERY_LIMIT_PRODUCT_LIGHT_MODE_COUNT = 6;
    public static final int QUERY_LIMIT_SEARCH_PRODUCT_COUNT = 24;
    public static final int QUERY_LIMIT_VARIANT_MAX_COUNT = 250;
    public static final int QUERY_LIMIT_VARIANT_LIGHT_MODE_COUNT = 1;
    public static final int QUERY_LIMIT_COLLETION_COUNT = 24;
    public static final int QUERY_LIMIT_IMAGE_COUNT = 250;
    public static final int QUERY_LIMIT_IMAGE_LIGHT_MODE_COUNT = 1;


    /**
     * Fixed once, when the class is initialised: 1 when DataManagerHelper reports light image
     * mode, otherwise 2. Because the field is static final, switching light image mode later does
     * not change this value or the sizes derived from it. Reading it here also initialises
     * DataManagerHelper as a side effect of loading this class.
     */
    public static final int QUERY_IMAGE_QUALITY_SCALE = DataManagerHelper.getInstance().isSupportLightImageMode() ? 1 : 2;

    public static final int SCREEN_WIDTH_SIZE = 450;
    /**
     * Half the base width times the scale: (int) (450 * 0.5) is 225, so thumbnails are 225 pixels
     * in light image mode and 450 otherwise.
     */
    public static final int THUMBNAIL_IMAGE_SIZE = QUERY_IMAGE_QUALITY_SCALE * ((int) (SCREEN_WIDTH_SIZE * 0.5));
    /**
     * The full base width times the scale: 450 pixels in light image mode and 900 otherwise.
     */
    public static final int FULL_IMAGE_IMAGE_SIZE = QUERY_IMAGE_QUALITY_SCALE * SCREEN_WIDTH_SIZE;

    public static final String NO_IMAGE_PLACEHOLDER_URL = "https://firebasestorage.googleapis.com/v0/b/sample-shop-app.appspot.com/o/common%2Fplaceholder%2Fno_image.png?alt=media&token=YOUR_STORAGE_TOKEN";

    /**
     * Firestore handle used by every settings, design, menu, block and preview lookup in this
     * class. It starts as the default app's instance, and setDBInstance may replace it. A query
     * that has already been built keeps the instance it was built on.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Chooses which Firestore the reads below use. When DataManagerHelper asks for the main
     * database, a FirebaseApp named "second" is reused or created, and its Firestore becomes db.
     * Otherwise db is set back to the default instance. Call this before
     * supportOfflineFireSotreMode so the settings go to the instance that will actually be used.
     */
    public void setDBInstance(){
        if(DataManagerHelper.getInstance().needToConnectMainDb()){

            FirebaseOptions options;
            FirebaseApp secondApp;
            FirebaseApp existingApp = null;

            // Searches the registered apps for one named "second" so that repeated calls reuse it.
            // FirebaseApp.initializeApp throws IllegalStateException when a name is already taken,
            // so creating the app a second time would fail.
            List<FirebaseApp> firebaseApps = FirebaseApp.getApps(JCurveApp.getAppContext());
            if(ObjectUtil.isNotNull(firebaseApps) && !firebaseApps.isEmpty()){
                for(FirebaseApp x : firebaseApps){
                    if(x.getName().equals("second")){
                        existingApp = x;
                    }
                }
            }

            // The app is built only when no "second" app exists yet. Its application id, database
            // URL and project id come from string resources; the API key is the one set on the
            // builder.
            if(ObjectUtil.isNull(existingApp)){
                //Initialize the second FirebaseApp
                options = new FirebaseOptions.Builder()
                        .setApplicationId(JCurveApp.getAppContext().getResources().getString(R.string.google_app_id))
                        .setDatabaseUrl(JCurveApp.getAppContext().getResources().getString(R.string.main_firabase_db_url))
                        .setApiKey("randomstring")
                        .setProjectId(JCurveApp.getAppContext().getResources().getString(R.string.main_firebase_project_id))
                        .build();

                // Registration and lookup use the same name, so getInstance returns the app that
                // was just registered.
                FirebaseApp.initializeApp(JCurveApp.getAppContext(), options, "second");
                secondApp = FirebaseApp.getInstance("second");
            }
            else
                secondApp = existingApp;

            // From here on, every Firestore method in this class talks to the second app's project
            // rather than the default one.
            db = FirebaseFirestore.getInstance(secondApp);
        }
        else
            db = FirebaseFirestore.getInstance();
    }

    /**
     * Checkout for the current cart. It is null until a createCheckout call succeeds, and it
     * becomes null again after resetCheckout or a completed Google Pay order.
     */
    private Checkout mCheckout = null;
    /**
     * Billing address kept only on the device. updateBillingAddress sets it and resetCheckout
     * clears it. No request in this class sends it: placeOrder passes null, and the Google Pay
     * path uses the card's billing address.
     */
    private MailingAddress mBillingAddress = null;

    /**
     * Monitor taken by getCheckout, getBillingAddress, updateBillingAddress and the response
     * handler of updateCheckoutAddress. The other methods that assign mCheckout or mBillingAddress
     * do so without holding it.
     */
    private final Object mLock = new Object();

    /**
     * Private, so INSTANCE stays the only object. The default Firestore instance is already
     * fetched by the field initialiser.
     */
    private DataManager() {

    }

    public static DataManager getInstance() {
        return INSTANCE;
    }


    /**
     * Sends the customerRecover mutation for the email. A GraphQL error, a null body or any user
     * error each ends in failure carrying the first message. RESULT_OK is sent only when the
     * payload has no user errors.
     */
    public void resetPassword(String email, BaseCallback callback) {
        mClientManager.resetUserPassword(email, new GraphMutationCallBack() {
            @Override
            public void onResponse(GraphResponse<Mutation> response) {
                if (response.getHasErrors()) {
                    callOnFailure(callback, response.getErrors().get(0).message());
                    return;
                }

                if (response.getData() == null) {
                    callOnFailure(callback, "Data is null");
                    return;
                }

                CustomerRecoverPayload payload = response.getData().getCustomerRecover();

                if (payload.getUserErrors().size() != 0) {
                    callOnFailure(callback, payload.getUserErrors().get(0).getMessage());
                } else {
                    callOnResponse(callback, BaseCallback.RESULT_OK);
                }
            }

            @Override
            public void onFailure(GraphError error) {
                callOnFailure(callback, error.getLocalizedMessage());
            }
        });
    }

    /**
     * Turns Firestore's local persistence on or off for the current db. Firestore accepts settings
     * only before the instance is first used, so call this before any read below. Call it after
     * setDBInstance, because that method may replace db with an instance these settings never
     * reached.
     */
    public void supportOfflineFireSotreMode(boolean isEnable){

        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(isEnable)
                .build();
        db.setFirestoreSettings(settings);
    }

    /**
     * Fetches the shop and stores it in DataManagerHelper. The getShop* methods below dereference
     * that stored Shop, so they rely on this call having succeeded first.
     */
    public void requestShop(BaseCallback callback) {
        mClientManager.getShop(new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<QueryRoot> response) {
                if (response.getHasErrors()) {
                    callOnFailure(callback, "Response: Errors retrieving shop");
                    return;
                }

                Shop shop = response.getData().getShop();
                if (shop != null) {
                    DataManagerHelper.getInstance().setShop(shop);
                    callOnResponse(callback, BaseCallback.RESULT_OK);
                } else {
                    callOnFailure(callback, "Response: " + response.getErrors().get(0).message());
                }
            }

            @Override
            public void onFailure(GraphError error) {
                callOnFailure(callback, error.getLocalizedMessage());
            }
        });
    }

    /**
     * Signs in with two chained requests: customerAccessTokenCreate for the email and password,
     * then a customer query with the returned token. The callback fires once. It gets RESULT_OK
     * only after both steps succeed; a GraphQL error, null body, missing payload or user error
     * stops the chain with a failure.
     */
    public void login(String email, String password, final BaseCallback callback, Context context) {
        mClientManager.login(email, password, new GraphMutationCallBack() {
            @Override
            public void onResponse(GraphResponse<Mutation> response) {
                if (response.getHasErrors()) {
                    callOnFailure(callback, response.getErrors().get(0).message());
                    return;
                }

                Mutation mutation = response.getData();

                if (ObjectUtil.isNull(mutation)) {
                    callOnFailure(callback, "Error logging in");
                    return;
                }

                CustomerAccessTokenCreatePayload customerAccessTokenCreate = mutation.getCustomerAccessTokenCreate();

                if (ObjectUtil.isNull(customerAccessTokenCreate)) {
                    callOnFailure(callback, "An unknown error occurred while trying to sign in");
                    return;
                }

                List<UserError> userErrors = customerAccessTokenCreate.getUserErrors();

                // Only the first user error is passed to the callback; any others are dropped.
                if (ObjectUtil.isNotEmpty(userErrors)) {
                    callOnFailure(callback, userErrors.get(0).getMessage());
                    return;
                }

                CustomerAccessToken customerAccessToken = customerAccessTokenCreate.getCustomerAccessToken();
                // The token goes to CurrentUser before the follow-up query, so it has already been
                // handed over even if that query then fails.
                CurrentUser.getInstance(customerAccessToken);
                // The access token string from the new token, not the email and password,
                // authorises the details query.
                mClientManager.getUserDetails(customerAccessToken.getAccessToken(), new GraphQueryCallBack() {
                    @Override
                    public void onResponse(GraphResponse<QueryRoot> response) {
                        if (response.getHasErrors()) {
                            callOnFailure(callback, response.getErrors().get(0).message());
                            return;
                        }

                        QueryRoot queryRoot = response.getData();

                        // A missing body and a missing customer produce the same failure message.
                        if (queryRoot == null || queryRoot.getCustomer() == null) {
                            callOnFailure(callback, "Error retrieving user data");
                            return;
                        }

                        // get user details
                        CurrentUser.getInstance(queryRoot.getCustomer());
                        callOnResponse(callback, BaseCallback.RESULT_OK);
                    }

                    @Override
                    public void onFailure(GraphError error) {
                        callOnFailure(callback, error.getLocalizedMessage());
                        Logger.e(Log.getStackTraceString(error));
                    }
                });

            }

            @Override
            public void onFailure(GraphError error) {
                callOnFailure(callback, error.getLocalizedMessage());
            }
        });
    }

    /**
     * Creates a customer account with customerCreate. It does not sign in and does not touch
     * CurrentUser; success only reports RESULT_OK. GraphQL errors are prefixed with "Response: ",
     * while user errors are passed on as they are.
     */
    public void register(String firstName, String lastName, String email, String password, boolean acceptsMarketing, final BaseCallback callback) {
        mClientManager.register(email, password, firstName, lastName, acceptsMarketing, new GraphMutationCallBack() {
            @Override
            public void onResponse(GraphResponse<Mutation> response) {
                if (response.getHasErrors()) {
                    callback.onFailure("Response: " + response.getErrors().get(0).message());
                    return;
                }

                if (response.getData() == null || response.getData().getCustomerCreate() == null) {
                    callback.onFailure("Error creating user");
                    return;
                }

                CustomerCreatePayload payload = response.getData().getCustomerCreate();

                // A null user-error list is treated the same as an empty one, so either lets the
                // call succeed.
                if (payload.getUserErrors() != null && payload.getUserErrors().size() != 0) {
                    callback.onFailure(payload.getUserErrors().get(0).getMessage());
                    return;
                }

                callback.onResponse(BaseCallback.RESULT_OK);
            }

            @Override
            public void onFailure(GraphError error) {
                callback.onFailure(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Refreshes CurrentUser from the customer query, using the access token CurrentUser already
     * holds. Unlike the other handlers, a transport failure here reports getMessage rather than
     * getLocalizedMessage.
     */
    public void userDetails(final BaseCallback callback) {
        mClientManager.getUserDetails(CurrentUser.getInstance().getAccessToken(), new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<QueryRoot> response) {
                if (response.getHasErrors())
                    callback.onFailure(response.getErrors().get(0).message());
                else if (response.getData() == null || response.getData().getCustomer() == null)
                    callback.onFailure("Error retrieving user details");
                else {
                    CurrentUser.getInstance(response.getData().getCustomer());
                    callback.onResponse(BaseCallback.RESULT_OK);
                }
            }

            @Override
            public void onFailure(GraphError error) {
                callback.onFailure(error.getMessage());
            }
        });
    }

    /**
     * Creates an address and adds it to CurrentUser. When isDefault is set, a second mutation then
     * makes it the default. The callback fires once: after the create alone, or after the default
     * update. If the default update fails, the new address has still been added to CurrentUser.
     */
    public void createUserAddress(String firstName, String lastName, String company, String address1, String address2,
                                  String city, String phone, String province, String country, String zip, boolean isDefault,
                                  final BaseCallback callback) {

        // The client takes province, country and zip before phone, so the arguments are passed in
        // a different order from this method's own parameters.
        mClientManager.createUserAddress(firstName, lastName, company, address1, address2, city, province, country, zip,
                phone, new GraphMutationCallBack() {
                    @Override
                    public void onResponse(GraphResponse<Mutation> response) {
                        if (response.getHasErrors()) {
                            callback.onFailure(response.getErrors().get(0).message());
                            return;
                        }

                        if (response.getData() == null) {
                            callback.onFailure("Null body");
                            return;
                        }

                        CustomerAddressCreatePayload payload = response.getData().getCustomerAddressCreate();
                        // Any user error on the create stops here, before anything is added to
                        // CurrentUser.
                        if (payload.getUserErrors().size() != 0) {
                            callback.onFailure(payload.getUserErrors().get(0).getMessage());
                            return;
                        }
                        MailingAddress address = payload.getCustomerAddress();
                        if (address == null) {
                            callback.onFailure("Null address retrieved");
                            return;
                        }

                        // Added before the optional default step, so the address is kept locally
                        // even when that step fails.
                        CurrentUser.getInstance().addAddress(address);

                        if (isDefault)
                            mClientManager.updateUserDefaultAddress(address.getId(), new GraphMutationCallBack() {
                                @Override
                                public void onResponse(GraphResponse<Mutation> response) {
                                    if (response.getHasErrors()) {
                                        callback.onFailure(response.getErrors().get(0).message());
                                        return;
                                    }

                                    if (response.getData() == null) {
                                        callback.onFailure("Data null");
                                        return;
                                    }

                                    CustomerDefaultAddressUpdatePayload defaultAddressPayload = response.getData().getCustomerDefaultAddressUpdate();
                                    if (defaultAddressPayload.getUserErrors().size() != 0) {
                                        callback.onFailure(defaultAddressPayload.getUserErrors().get(0).getMessage());
                                        return;
                                    }

                                    Customer customer = defaultAddressPayload.getCustomer();
                                    if (customer == null) {
                                        callback.onFailure("Customer is null");
                                        return;
                                    }

                                    // The default is read back from the returned customer rather
                                    // than taken from the create response, so CurrentUser stores
                                    // what the server reports as the default.
                                    MailingAddress address = customer.getDefaultAddress();
                                    if (address == null) {
                                        callback.onFailure("Address is null");
                                        return;
                                    }
                                    CurrentUser.getInstance().setDefaultAddress(address);
                                    callback.onResponse(BaseCallback.RESULT_OK);
                                }

                                @Override
                                public void onFailure(GraphError error) {
                                    callback.onFailure(error.getLocalizedMessage());
                                }
                            });
                        else
                            callback.onResponse(BaseCallback.RESULT_OK);
                    }

                    @Override
                    public void onFailure(GraphError error) {
                        callback.onFailure(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Edits an existing address by id, replaces it in CurrentUser and, when isDefault is set,
     * chains updateDefaultAddress. A null or empty id fails at once, without any request.
     */
    public void updateUserDetails(final String addressId, String firstName, String lastName, String company, String address1,
                                  String address2, String city, String phone, String province, String country, String zip,
                                  boolean isDefault, final BaseCallback callback) {
        if (addressId == null || addressId.isEmpty()) {
            callback.onFailure("Null Address ID");
            return;
        }
        mClientManager.updateUserAddress(firstName, lastName, company, address1, address2, city, province,
                country, zip, phone, addressId, new GraphMutationCallBack() {
                    @Override
                    public void onResponse(GraphResponse<Mutation> response) {
                        if (response.getHasErrors()) {
                            callback.onFailure(response.getErrors().get(0).message());
                            return;
                        }

                        if (response.getData() == null) {
                            callback.onFailure("Null body");
                            return;
                        }

                        CustomerAddressUpdatePayload payload = response.getData().getCustomerAddressUpdate();
                        // Failure here depends on the returned address being null, not on the size
                        // of the user-error list.
                        if (payload.getCustomerAddress() == null && payload.getUserErrors() != null) {
                            callback.onFailure(payload.getUserErrors().get(0).getMessage());
                            return;
                        }

                        MailingAddress address = payload.getCustomerAddress();
                        // The cached address for this id is replaced with the server's copy before
                        // the optional default step runs.
                        CurrentUser.getInstance().updateAddress(addressId, address);
                        if (isDefault)
                            updateDefaultAddress(addressId, new BaseCallback() {
                                @Override
                                public void onResponse(int code) {
                                    callback.onResponse(BaseCallback.RESULT_OK);
                                }

                                @Override
                                public void onFailure(String message) {
                                    callback.onFailure(message);
                                }
                            });
                        else
                            callback.onResponse(BaseCallback.RESULT_OK);
                    }

                    @Override
                    public void onFailure(GraphError error) {
                        callback.onFailure(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Makes the address with this id the customer's default and stores the returned default in
     * CurrentUser. The string is wrapped in a Storefront ID exactly as given.
     */
    public void updateDefaultAddress(String addressId, final BaseCallback callback) {
        mClientManager.updateUserDefaultAddress(new ID(addressId), new GraphMutationCallBack() {
            @Override
            public void onResponse(GraphResponse<Mutation> response) {
                if (response.getHasErrors()) {
                    callback.onFailure(response.getErrors().get(0).message());
                    return;
                }

                if (response.getData() == null) {
                    callback.onFailure("Null data");
                    return;
                }

                CustomerDefaultAddressUpdatePayload customerDefaultAddressUpdatePayload = response.getData().getCustomerDefaultAddressUpdate();
                if (customerDefaultAddressUpdatePayload == null) {
                    callback.onFailure("Null Payload");
                    return;
                }

                // The new default is taken from the customer in the payload, not from the id that
                // was sent.
                MailingAddress address = customerDefaultAddressUpdatePayload.getCustomer().getDefaultAddress();
                if (address == null) {
                    callback.onFailure("Null Address");
                    return;
                }

                CurrentUser.getInstance().setDefaultAddress(address);
                callback.onResponse(BaseCallback.RESULT_OK);
            }

            @Override
            public void onFailure(GraphError error) {
                callback.onFailure(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Reloads the signed-in customer's addresses into CurrentUser using the token it holds. A null
     * body, a null customer and a null address connection each give their own failure message.
     */
    public void userAddresses(final BaseCallback callback) {
        mClientManager.getUserAddresses(CurrentUser.getInstance().getAccessToken(), new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<QueryRoot> response) {
                if (response.getHasErrors()) {
                    callback.onFailure(response.getErrors().get(0).message());
                    return;
                }

                if (response.getData() == null) {
                    callback.onFailure("Null data");
                    return;
                }

                Customer customer = response.getData().getCustomer();
                if (customer == null) {
                    callback.onFailure("Null customer");
                    return;
                }

                MailingAddressConnection addresses = customer.getAddresses();
                if (addresses == null) {
                    callback.onFailure("Addresses null");
                    return;
                }

                // The whole connection replaces the cached addresses, not just the new entries.
                CurrentUser.getInstance().setAddresses(addresses);
                callback.onResponse(BaseCallback.RESULT_OK);
            }

            @Override
            public void onFailure(GraphError error) {
                callback.onFailure(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Read under mLock. The returned Checkout is the field's current object, which a later
     * response may replace.
     */
    public Checkout getCheckout() {
        synchronized (mLock) {
            return mCheckout;
        }
    }

    /**
     * Drops the checkout and the billing address and clears the cart through DataManagerHelper.
     * The email on CurrentUser is cleared only for a guest, recognised by an empty access token,
     * so a signed-in user keeps theirs. Observers are not notified here.
     */
    public void resetCheckout() {
        mCheckout = null;
        mBillingAddress = null;

        if (CurrentUser.getInstance().getAccessToken().isEmpty())
            CurrentUser.getInstance().setEmail(null);

        DataManagerHelper.getInstance().resetCart();
    }

    /**
     * Asks the client to create a checkout and stores it in mCheckout. On success the callback
     * runs first and notifyObservers second, so observers hear of the new checkout after the
     * caller does.
     */
    public void createCheckout(final BaseCallback callback) {
        mClientManager.createCheckout(new GraphMutationCallBack() {
            @Override
            public void onResponse(GraphResponse<Mutation> response) {
                if (response.getHasErrors()) {
                    callback.onFailure(response.getErrors().get(0).message());
                    Logger.e("onResponse: CreateCheckout: " + response.getErrors().get(0).message());
                    return;
                }
                if (response.getData() == null) {
                    callback.onFailure("Null body");
                    return;
                }
                CheckoutCreatePayload payload = response.getData().getCheckoutCreate();
                if (payload.getUserErrors().size() != 0) {
                    callback.onFailure(payload.getUserErrors().get(0).getMessage());
                    return;
                }
                mCheckout = payload.getCheckout();

                callback.onResponse(BaseCallback.RESULT_OK);

                notifyObservers();
            }

            @Override
            public void onFailure(GraphError error) {
                Logger.e("onFailure: CreateCheckout: " + error.getLocalizedMessage());
                callback.onFailure(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Runs a whole Google Pay purchase as three chained mutations: create a checkout, set its
     * shipping address from the payment data, then complete it with the Google Pay token and the
     * card's billing address. The first failing step ends the chain with its message, and
     * mCheckout keeps whatever the last successful step stored. Only the final success clears
     * mCheckout and the cart, and that success does not notify observers. A null token becomes an
     * empty string before any request is made.
     */
    @SuppressWarnings({"StringTemplateMigration", "ConstantConditions"})
    public void createCheckout(PaymentData paymentData, final BaseCallback callback) {
        String googlePaymentToken = paymentData.getPaymentMethodToken().getToken() != null ?
                paymentData.getPaymentMethodToken().getToken() : "";
        // The billing address comes from the card, and the shipping address and email come from
        // the payment data. All of them are read now, before any request starts.
        CardInfo cardInfo = paymentData.getCardInfo();
        String email = paymentData.getEmail();
        UserAddress billingAddress = cardInfo.getBillingAddress();
        final UserAddress shippingAddress = paymentData.getShippingAddress();

        // The payer's email is put on CurrentUser before the checkout is created, so it stays set
        // even if a later step fails.
        CurrentUser.getInstance().setEmail(email);

        mClientManager.createCheckout(new GraphMutationCallBack() {
            @Override
            public void onResponse(GraphResponse<Mutation> response) {
                if (response.getHasErrors()) {
                    callback.onFailure(response.getErrors().get(0).message());
                    return;
                }

                if (response.getData() == null) {
                    callback.onFailure("Null body");
                    return;
                }

                CheckoutCreatePayload payload = response.getData().getCheckoutCreate();
                if (payload.getUserErrors().size() != 0) {
                    callback.onFailure(payload.getUserErrors().get(0).getMessage());
                    return;
                }

                mCheckout = payload.getCheckout();
                // Observers hear about the new checkout here, before its address is set, and again
                // once the address update succeeds.
                notifyObservers();

                // The Google Pay address is converted with mailingAddress, so a payer name like
                // "Ann Lee" is split into first name "Ann" and last name "Lee".
                mClientManager.updateCheckoutAddress(mCheckout.getId(), mailingAddress(shippingAddress), new GraphMutationCallBack() {
                    @Override
                    public void onResponse(GraphResponse<Mutation> response) {
                        if (response.getHasErrors()) {
                            callback.onFailure(response.getErrors().get(0).message());
                            Logger.e("onResponse: UpdateChkAdd: " + response.getErrors().get(0).message());
                            return;
                        }

                        if (response.getData() == null) {
                            callback.onFailure("Null body");
                            return;
                        }

                        CheckoutShippingAddressUpdatePayload payload = response.getData().getCheckoutShippingAddressUpdate();
                        if (payload.getUserErrors().size() != 0) {
                            callback.onFailure(payload.getUserErrors().get(0).getMessage());
                            Logger.e("onResponse: UpdateChkAdd: " + payload.getUserErrors().get(0).getMessage());
                            return;
                        }

                        Checkout checkout = payload.getCheckout();

                        if (checkout == null) {
                            callback.onFailure("Null checkout");
                            return;
                        }
                        // A returned checkout without a shipping address counts as a failure, and
                        // the order is not placed.
                        if (checkout.getShippingAddress() == null) {
                            callback.onFailure("Null address");
                            return;
                        }

                        mCheckout = checkout;
                        notifyObservers();

                        // Completes the checkout with the Google Pay token,
                        // PaymentMethod.GOOGLE_PAY and the card's billing address. mBillingAddress
                        // is not used.
                        mClientManager.placeOrder(googlePaymentToken, PaymentMethod.GOOGLE_PAY, mailingAddress(billingAddress), new GraphMutationCallBack() {
                            @Override
                            public void onResponse(GraphResponse<Mutation> response) {
                                if (response.getHasErrors()) {
                                    callback.onFailure(response.getErrors().get(0).message());
                                    return;
                                }

                                CheckoutCompleteWithTokenizedPaymentPayload payload = response.getData().getCheckoutCompleteWithTokenizedPayment();
                                if (payload.getUserErrors().size() != 0) {
                                    callback.onFailure(payload.getUserErrors().get(0).getMessage());
                                    return;
                                }

                                // A payment can come back with no user errors and still carry an
                                // error message. That message is treated as a failure.
                                if (payload.getPayment().getErrorMessage() != null) {
                                    callback.onFailure(payload.getPayment().getErrorMessage());
                                    return;
                                }

                                // Success clears the checkout and the cart but leaves
                                // mBillingAddress and the CurrentUser email as they are.
                                mCheckout = null;
                                DataManagerHelper.getInstance().resetCart();

                                callback.onResponse(BaseCallback.RESULT_OK);
                            }

                            @Override
                            public void onFailure(GraphError error) {
                                callback.onFailure(error.getLocalizedMessage());
                            }
                        });


                    }

                    @Override
                    public void onFailure(GraphError error) {
                        callback.onFailure(error.getLocalizedMessage());
                    }
                });
            }

            @Override
            public void onFailure(GraphError error) {
                callback.onFailure(error.getLocalizedMessage());
            }
        });
    }

    /** A Google Pay address as a MailingAddress. */
    private static MailingAddress mailingAddress(UserAddress address) {
        // A null name gives empty first and last names.
        String fullName = address.getName();
        // A name without a space is taken as first name only
        int spaceIndex = fullName != null ? fullName.indexOf(' ') : -1;
        // Everything before the first space becomes the first name and the rest, spaces included,
        // the last name: "Mary Ann Lee" gives "Mary" and "Ann Lee".
        String firstName = fullName != null ? (spaceIndex >= 0 ? fullName.substring(0, spaceIndex) : fullName) : "";
        String lastName = fullName != null && spaceIndex >= 0 ? fullName.substring(spaceIndex + 1) : "";

        // The other fields are copied as they are: the locality becomes the city, the
        // administrative area the province, and the country code the country.
        return new MailingAddress().setFirstName(firstName).setLastName(lastName).
                setPhone(address.getPhoneNumber()).
                setCompany(address.getCompanyName()).
                setAddress1(address.getAddress1()).
                setAddress2(address.getAddress2()).
                setCity(address.getLocality()).
                setCountry(address.getCountryCode()).
                setProvince(address.getAdministrativeArea()).
                setZip(address.getPostalCode());
    }

    /**
     * Sets the checkout's email and keeps the returned checkout. A reply whose checkout has no
     * email counts as a failure even when the mutation reported no errors. On success the callback
     * runs before notifyObservers.
     */
    public void updateCheckoutEmail(ID checkoutId, String email, final BaseCallback callback) {
        mClientManager.updateCheckoutEmail(checkoutId, email, new GraphMutationCallBack() {
            @Override
            public void onResponse(GraphResponse<Mutation> response) {
                if (response.getHasErrors()) {
                    Logger.e("onResponse: UpdateChkEmail: " + response.getErrors().get(0).message());
                    callback.onFailure(response.getErrors().get(0).message());
                    return;
                }

                if (response.getData() == null) {
                    callback.onFailure("Null body");
                    return;
                }

                CheckoutEmailUpdatePayload payload = response.getData().getCheckoutEmailUpdate();
                if (payload.getUserErrors().size() != 0) {
                    callback.onFailure(payload.getUserErrors().get(0).getMessage());
                    Logger.e("onResponse: UpdateChkEmail: " + payload.getUserErrors().get(0).getMessage());
                    return;
                }

                if (payload.getCheckout() == null) {
                    callback.onFailure("Null checkout");
                    return;
                }

                if (payload.getCheckout().getEmail() == null) {
                    callback.onFailure("Null email");
                    return;
                }

                mCheckout = payload.getCheckout();
                callback.onResponse(BaseCallback.RESULT_OK);

                notifyObservers();
            }

            @Override
            public void onFailure(GraphError error) {
                Logger.e("onFailure: UpdateChkEmail: " + error.getLocalizedMessage());
                callback.onFailure(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Sets the shipping address of the given checkout and stores the reply in mCheckout. The whole
     * response handling runs under mLock, so the callback and notifyObservers are called while the
     * lock is held, and getCheckout callers wait until they return.
     */
    public void updateCheckoutAddress(final ID checkoutId, final MailingAddress mailingAddress, final BaseCallback callback) {
        mClientManager.updateCheckoutAddress(checkoutId, mailingAddress, new GraphMutationCallBack() {
            @Override
            public void onResponse(GraphResponse<Mutation> response) {
                synchronized (mLock) {
                    if (response.getHasErrors()) {
                        callback.onFailure(response.getErrors().get(0).message());
                        Logger.e("onResponse: UpdateChkAdd: " + response.getErrors().get(0).message());
                        return;
                    }

                    if (response.getData() == null) {
                        callback.onFailure("Null body");
                        return;
                    }

                    CheckoutShippingAddressUpdatePayload payload = response.getData().getCheckoutShippingAddressUpdate();
                    if (payload.getUserErrors().size() != 0) {
                        callback.onFailure(payload.getUserErrors().get(0).getMessage());
                        Logger.e("onResponse: UpdateChkAdd: " + payload.getUserErrors().get(0).getMessage());
                        return;
                    }

                    Checkout checkout = payload.getCheckout();

                    if (checkout == null) {
                        callback.onFailure("Null checkout");
                        return;
                    }

                    // A returned checkout without a shipping address counts as a failure, and
                    // mCheckout keeps its previous value.
                    if (checkout.getShippingAddress() == null) {
                        callback.onFailure("Null address");
                        return;
                    }

                    mCheckout = checkout;
                    callback.onResponse(BaseCallback.RESULT_OK);

                    notifyObservers();
                }
            }

            @Override
            public void onFailure(GraphError error) {
                callback.onFailure(error.getLocalizedMessage());
            }
        });
    }


    /**
     * Stores the billing address locally, with no request. The callback and observers run
     * synchronously on the caller's thread while mLock is held.
     */
    public void updateBillingAddress(MailingAddress mailingAddress, final BaseCallback callback) {
        synchronized (mLock) {
            this.mBillingAddress = mailingAddress;
            callback.onResponse(BaseCallback.RESULT_OK);

            notifyObservers();
        }
    }

    public MailingAddress getBillingAddress() {
        synchronized (mLock) {
            return this.mBillingAddress;
        }
    }

    /**
     * Completes the current checkout with the given card token through the client, using
     * PaymentMethod.CARD_PAYMENT and no billing address. Unlike the Google Pay chain, success
     * leaves mCheckout and the cart unchanged.
     */
    public void placeOrder(String stripeToken, final BaseCallback callback) {
        mClientManager.placeOrder(stripeToken, PaymentMethod.CARD_PAYMENT, null, new GraphMutationCallBack() {
            @Override
            public void onResponse(GraphResponse<Mutation> response) {
                if (response.getHasErrors()) {
                    callback.onFailure(response.getErrors().get(0).message());
                    Logger.e("onResponse: Order: " + response.getErrors().get(0).message());
                    return;
                }

                Mutation data = response.getData();
                // The payload is null only when the body is null, and that case returns at the
                // next check before the payload is used.
                CheckoutCompleteWithCreditCardPayload payload = data != null ?
                        response.getData().getCheckoutCompleteWithCreditCard() : null;
                if (data == null) {
                    callback.onFailure("Data is null");
                    return;
                }

                if (payload.getUserErrors().size() != 0) {
                    Logger.e("onResponse: Order: " + payload.getUserErrors().get(0).getMessage());
                    callback.onFailure(payload.getUserErrors().get(0).getMessage());
                    return;
                }

                Payment payment = payload.getPayment();
                // A payment error message counts as a failure even when there are no user errors.
                if (payment.getErrorMessage() != null) {
                    callback.onFailure(payment.getErrorMessage());
                    Logger.e("onResponse: Order: " + payment.getErrorMessage());
                    return;
                }

                callback.onResponse(BaseCallback.RESULT_OK);
            }

            @Override
            public void onFailure(GraphError error) {
                callback.onFailure(error.getLocalizedMessage());
            }
        });
    }


    /**
     * Loads the page of collections that starts after the cursor and caches each collection in
     * three places: the sorted list, with the page's hasNextPage flag; the collections map; and,
     * for its preview products, the per-collection list and the product-by-id index. RESULT_OK is
     * sent only after the whole page is cached.
     */
    public void collections(String after, final BaseCallback callback) {
        mClientManager.getCollections(after, new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<QueryRoot> response) {
                if (!response.getHasErrors()) {
                    CollectionConnection collectionConnection = response.getData().getCollections();
                    Log.d("카탈로그 loading", "새로져온다.");
                    for (CollectionEdge item : collectionConnection.getEdges()) {
                        CollectionModel collection = new CollectionModel(item);

                        // Every collection on the page gets the same hasNextPage value, taken from
                        // the page info.
                        DataManagerHelper.getInstance().addCollectionModelIntoSortedCollections
                                (collection, collectionConnection.getPageInfo().getHasNextPage());

                        DataManagerHelper.getInstance().addCollectionModelIntoCollections(collection);
                        DataManagerHelper.getInstance().createProductsListForCollectionId(collection.getID().toString());

                        // Preview products go both into the collection's list and into the index
                        // by product id, so getProductByID can find them before the full product
                        // list is loaded.
                        for (ProductModel product : collection.getPreviewProducts()) {
                            DataManagerHelper.getInstance().getProductsByCollectionID(collection.getID().toString()).add(product);
                            DataManagerHelper.getInstance().createProductsListByProductId
                                    (product.getID().toString(), product);
                        }
                    }
                    callback.onResponse(BaseCallback.RESULT_OK);
                } else {
                    callback.onFailure(response.getErrors().get(0).message());
                }
            }

            @Override
            public void onFailure(GraphError error) {
                callback.onFailure(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Loads a page of a collection's products into the per-collection cache. A request is made
     * only for load-more or for a collection not yet in the collections map; otherwise RESULT_OK
     * is sent at once and nothing changes. The first-page branch below therefore runs only for a
     * collection that is missing from the map.
     */
    public void products(final String collectionID, String after, final boolean loadMore, final BaseCallback callback) {
        if (loadMore || !DataManagerHelper.getInstance().getCollections().containsKey(collectionID)) {
            mClientManager.getProducts(new ID(collectionID), after, new GraphQueryCallBack() {
                @Override
                public void onResponse(GraphResponse<QueryRoot> response) {
                    // When there are errors the callback gets the first one as a failure.
                    if (!response.getHasErrors()) {
                        Node node = response.getData().getNode();
                        if (ObjectUtil.isNull(node)) {
                            // A missing node still reports RESULT_OK, and the cache stays as it
                            // was.
                            callback.onResponse(BaseCallback.RESULT_OK);
                            return;
                        }

                        // The node is cast to Collection, so collectionID must name a collection.
                        ProductConnection productConnection = ((Collection) node).getProducts();

                        if (!loadMore) {
                            // The first page rebuilds the cached list.
                                if (DataManagerHelper.getInstance().getProductsByCollectionID(collectionID) != null) {
                                    DataManagerHelper.getInstance().getProductsByCollectionID(collectionID).clear();
                                } else {

                                    DataManagerHelper.getInstance().createProductsListForCollectionId(collectionID);
                                }

                            // Each product stores the collection id and the page's hasNextPage
                            // flag. First-page products go only into the collection list, not into
                            // the product-by-id index.
                            for (ProductEdge item : productConnection.getEdges())
                                DataManagerHelper.getInstance().getProductsByCollectionID(collectionID)
                                        .add(new ProductModel(item, collectionID, productConnection.getPageInfo().getHasNextPage()));
                        } else {
                            // Load-more products go into the product-by-id index and onto the end
                            // of the collection list, as two separate ProductModel objects built
                            // from the same edge.
                            for (ProductEdge item : productConnection.getEdges()) {
                                DataManagerHelper.getInstance().createProductsListByProductId
                                        (item.getNode().getId().toString(), new ProductModel(item, collectionID,
                                                productConnection.getPageInfo().getHasNextPage()));
                                DataManagerHelper.getInstance().getProductsByCollectionID(collectionID).add(
                                        new ProductModel(item, collectionID, productConnection.getPageInfo().getHasNextPage()));
                            }

                        }
                        callback.onResponse(BaseCallback.RESULT_OK);
                    } else {
                        callback.onFailure(response.getErrors().get(0).message());
                    }
                }

                @Override
                public void onFailure(GraphError error) {
                    callback.onFailure(error.getLocalizedMessage());
                }
            });
        } else callback.onResponse(BaseCallback.RESULT_OK);
    }

    /**
     * Same caching and append rules as products(). It also returns the products it added. The list
     * is null when the fetch was skipped or the node was missing; errors go to onFailure.
     */
    public void productsWithSort(final CommonUtils.collectionSortingWay sortingWay, final String collectionID, String after, final boolean loadMore, final ProductsQueryCallBack callback) {

        if (loadMore || !DataManagerHelper.getInstance().getCollections().containsKey(collectionID)) {
            mClientManager.getProductsWithSort(sortingWay, new ID(collectionID), after, new GraphQueryCallBack() {
                @Override
                public void onResponse(GraphResponse<QueryRoot> response) {
                    // Each product placed in the cache also gets its own ProductModel in this
                    // list, so the objects returned to the caller are separate from the cached
                    // ones.
                    ArrayList<ProductModel> retProductList = new ArrayList<>();
                    if(!response.getHasErrors()) {

                        Node node = response.getData().getNode();

                        if (ObjectUtil.isNull(node)) {
                            // A missing node gives code 200 with a null list, which is the same
                            // result as a skipped fetch.
                            callback.onResponse(200, null);
                            return;
                        }

                        ProductConnection productConnection = ((Collection) node).getProducts();

                        if (!loadMore) {
                                if (DataManagerHelper.getInstance().getProductsByCollectionID(collectionID) != null) {
                                    DataManagerHelper.getInstance().getProductsByCollectionID(collectionID).clear();
                                } else {

                                    DataManagerHelper.getInstance().createProductsListForCollectionId(collectionID);
                                }

                            for (ProductEdge item : productConnection.getEdges()) {
                                DataManagerHelper.getInstance().getProductsByCollectionID(collectionID)
                                        .add(new ProductModel(item, collectionID, productConnection.getPageInfo().getHasNextPage()));
                                retProductList.add(new ProductModel(item, collectionID,
                                        productConnection.getPageInfo().getHasNextPage()));
                            }
                        } else {
                            for (ProductEdge item : productConnection.getEdges()) {
                                DataManagerHelper.getInstance().createProductsListByProductId
                                        (item.getNode().getId().toString(), new ProductModel(item, collectionID,
                                                productConnection.getPageInfo().getHasNextPage()));
                                DataManagerHelper.getInstance().getProductsByCollectionID(collectionID).add(
                                        new ProductModel(item, collectionID, productConnection.getPageInfo().getHasNextPage()));
                                retProductList.add(new ProductModel(item, collectionID,
                                        productConnection.getPageInfo().getHasNextPage()));
                            }
                        }

                        // The list holds only this page's products, not the whole cached
                        // collection.
                        callback.onResponse(200, retProductList);
                    } else {
                        callback.onFailure(response.getErrors().get(0).message());
                    }
                }

                @Override
                public void onFailure(GraphError error) {
                    callback.onFailure(error.getLocalizedMessage());
                }
            });
        } else {
            callback.onResponse(200, null);
        }
    }

    /**
     * Searches only what is already cached. For each cached collection, the products whose title
     * contains the keyword, ignoring case, are gathered into a new collection built by
     * buildCollection. Collections with no match are left out, and nothing is requested from the
     * server. For example, "shirt" matches a product titled "Blue Shirt".
     */
    public ArrayList<CollectionModel> getCollectionsBySearchCriteria(String keyWard) {
        ArrayList<CollectionModel> searchedResult = new ArrayList<>();

        for (CollectionModel item : getCollections()) {
            ArrayList<ProductModel> productList = getProducts(item.getID());
            ArrayList<ProductModel> searchedProducts = new ArrayList<>();

            for (ProductModel product : productList) {
                // Both sides are lowercased before the test, and String.contains is true for an
                // empty keyword, so an empty search matches every cached title.
                if (product.getTitle().toLowerCase().contains(keyWard.toLowerCase())) {
                    searchedProducts.add(product);
                }
            }

            if (searchedProducts.size() != 0) {
                searchedResult.add(CollectionModel.buildCollection(item, searchedProducts));
            }
        }
        return searchedResult;
    }

    /**
     * The shop getters read the Shop stored by requestShop and call its methods directly.
     */
    public String getShopName() {
        return DataManagerHelper.getInstance().getShop().getName();
    }

    public String getShopDescription() {
        return DataManagerHelper.getInstance().getShop().getDescription();
    }

    public String getShopCurrency() {
        // getShopCurrencySymbol passes this string to Currency.getInstance, so it must be an ISO
        // 4217 code.
        return DataManagerHelper.getInstance().getShop().getCurrencyCode().toString();
    }

    public String getShopCountryCode() {
        return DataManagerHelper.getInstance().getShop().getCountryCode().toString();
    }

    /**
     * A custom symbol wins when DataManagerHelper enables one. Otherwise Java's symbol for the
     * shop's currency in the default locale is used, with one change: a result of "SGD" becomes
     * "$".
     */
    public String getShopCurrencySymbol() {
        if(DataManagerHelper.getInstance().isSupportCustomCurrencySymbol())
            return DataManagerHelper.getInstance().getCusomCurrencySymbol();
        else{
            // Currency.getInstance throws IllegalArgumentException for a code that is not ISO
            // 4217.
            String symbol = Currency.getInstance(getShopCurrency()).getSymbol();
            if(symbol.equals("SGD"))
                return "$";
            else
                return symbol;
        }
    }

    public String getShopPrivacyUrl() {
        return DataManagerHelper.getInstance().getShop().getPrivacyPolicyUrl();
    }

    public String getShopTermsUrl() {
        return DataManagerHelper.getInstance().getShop().getTermsOfServiceUrl();
    }

    public double getProductsPrice() {
        return DataManagerHelper.getInstance().getProductsPrice();
    }

    /**
     * Returns a new list of the cached collections, in the order the map's values() gives, so
     * callers can change the list without touching the map.
     */
    public ArrayList<CollectionModel> getCollections() {
        ArrayList<CollectionModel> collections = new ArrayList<>();
        collections.addAll(DataManagerHelper.getInstance().getCollections().values());
        return collections;
    }

    /**
     * Unlike getCollections, no new list is made here; the helper's return value is passed
     * straight through.
     */
    public ArrayList<CollectionModel> getSortedCollections() {
        return DataManagerHelper.getInstance().getSortedCollections();
    }

    public CollectionModel getCollectionByID(String collectionID) {
        return DataManagerHelper.getInstance().getCollections().get(collectionID);
    }

    /**
     * The ID is turned into its string form, which is the key the per-collection product lists
     * use.
     */
    public ArrayList<ProductModel> getProducts(ID collectionID) {
        return DataManagerHelper.getInstance().getProductsByCollectionID(collectionID.toString());
    }

    public ProductModel getProductByID(String productID) {
        return DataManagerHelper.getInstance().getProductByID(productID);
    }

    /**
     * Listens to the settings document under docName and applies it to DataManagerHelper on every
     * change, not just once. A listen error or a missing document leaves the current settings as
     * they were.
     */
    public void read_shopify_setting(String docName) {
        db.collection(docName).document("settings")
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot snapshot,
                                        @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            Log.w("setting", "Listen failed.", e);
                            return;
                        }

                        if (snapshot != null && snapshot.exists()) {
                            Log.d("setting", "Current data: " + snapshot.getData());

                            // getString returns null for a missing field, and that null is passed
                            // to the helper as it is.
                            String user_account = snapshot.getString("user_account");
                            DataManagerHelper.getInstance().setUserAccountSetting(user_account);

                            // A missing menu_editable field counts as false.
                            Boolean isMenuEditable = snapshot.getBoolean("menu_editable");
                            if(ObjectUtil.isNotNull(isMenuEditable))
                                DataManagerHelper.getInstance().setMenuEditableSetting(isMenuEditable);
                            else
                                DataManagerHelper.getInstance().setMenuEditableSetting(false);

                        } else {
                            Log.d("setting", "Current data: null");
                        }
                    }
                });
    }

    /**
     * Loads every page's blocks in one query, ordered by the order field, then builds section 0
     * with the light or the normal builder. The source is the local cache when cache mode is on
     * and DataManagerHelper says no server call is needed; otherwise it is the server. On failure
     * only the text "Error" reaches the callback.
     */
    public void read_ux_block_setting_as_multi_page(String docName, FirebaseCallBack firebaseCallBack) {
        long start = System.currentTimeMillis();
        Source source = Source.SERVER;
        if(DataManagerHelper.getInstance().supportFirebaseCacheMode() &&
                !DataManagerHelper.getInstance().needFireStoreServerCall()){
            source = Source.CACHE;
            System.out.println("[모드]Firebase는 캐시모드로 가져온다");
        }
        else
            System.out.println("[모드]Firebase는 네트워크 가져온다");

        // Cleared before the asynchronous query starts, so the all-page list stays empty until the
        // query completes, and stays empty if the query fails.
        DataManagerHelper.getInstance().clearBlockInAllPage();

        db.collection(docName).document("ux").collection("blocks")
                .orderBy("order")
                .get(source)
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            long end = System.currentTimeMillis();
                            // Only time is printed; the end timestamp itself is what
                            // setLastFirebaseCallTime stores.
                            long time = end - start;

                            // Read at completion, so the mode in effect when the query finishes
                            // decides which builder runs.
                            boolean lightCollectionMode = DataManagerHelper.getInstance().supportLightCollectionMode();

                            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Firebase api Time: " + time);

                            DataManagerHelper.getInstance().setLastFirebaseCallTime(end);

                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // Each document is first read as a BasicBlock only to learn its
                                // type and page title, then parsed again as the matching subclass.
                                // A type not listed here is skipped, but its page title info has
                                // still been added.
                                BasicBlock basic_block = new BasicBlock(document.getData());

                                DataManagerHelper.getInstance().addPageTitleInfo(basic_block);

                                if (basic_block.mType.equals("collection")) {
                                    CollectionBlock new_block = new CollectionBlock(document.getData());
                                    DataManagerHelper.getInstance().addBlockInAllPage(new_block);
                                } else if (basic_block.mType.equals("custom_banner")) {
                                    CustomBannerBlock new_block = new CustomBannerBlock(document.getData());
                                    DataManagerHelper.getInstance().addBlockInAllPage(new_block);
                                } else if (basic_block.mType.equals("promocode")) {
                                    PromoCodeBlock new_block = new PromoCodeBlock(document.getData());
                                    DataManagerHelper.getInstance().addBlockInAllPage(new_block);
                                } else if (basic_block.mType.equals("collection_banner")) {
                                    CollectionBannerBlock new_block = new CollectionBannerBlock(document.getData());
                                    DataManagerHelper.getInstance().addBlockInAllPage(new_block);
                                } else if (basic_block.mType.equals("collection_list")) {
                                    CollectionListBlock new_block = new CollectionListBlock(document.getData());
                                    DataManagerHelper.getInstance().addBlockInAllPage(new_block);
                                } else if (basic_block.mType.equals("product")) {
                                    ProductBlock new_block = new ProductBlock(document.getData());
                                    DataManagerHelper.getInstance().addBlockInAllPage(new_block);
                                } else if (basic_block.mType.equals("countdown")) {
                                    CountDownBannerBlock new_block = new CountDownBannerBlock(document.getData());
                                    DataManagerHelper.getInstance().addBlockInAllPage(new_block);
                                } else if (basic_block.mType.equals("slideshow")) {
                                    SlideShowBlock new_block = new SlideShowBlock(document.getData());
                                    DataManagerHelper.getInstance().addBlockInAllPage(new_block);
                                }
                            }

                            // Builds section 0 from the blocks just loaded. The chosen builder
                            // reports to firebaseCallBack itself, so this handler does not call it
                            // on success.
                            if (lightCollectionMode)
                                loadUXBlockDataOnThisPageAsLight(0, firebaseCallBack);
                            else
                                loadUXBlockDataOnThisPage(0, firebaseCallBack);

                        } else {
                            firebaseCallBack.onFirebaseFailure("Error");
                            Logger.w("Error getting documents: " + task.getException());
                        }
                    }
                });
    }

    /**
     * Single-page variant. It reads the ux/block collection (not blocks) once from the default
     * source, fills the block list, and registers the collection and product ids the blocks point
     * to. Only the block list is cleared first, so the unique-id sets keep entries from earlier
     * calls.
     */
    public void read_ux_block_setting(String docName, FirebaseCallBack firebaseCallBack) {
        DataManagerHelper.getInstance().clearBlock();
        db.collection(docName).document("ux").collection("block")
                .orderBy("order")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                BasicBlock basic_block = new BasicBlock(document.getData());
                                if (basic_block.mType.equals("collection")) {
                                    CollectionBlock new_block = new CollectionBlock(document.getData());
                                    DataManagerHelper.getInstance().addBlock(new_block);

                                    // A collection block's own id goes into the unique collection
                                    // set.
                                    DataManagerHelper.getInstance().addCollectionIdAsUnique(new_block.getId());
                                } else if (basic_block.mType.equals("custom_banner")) {
                                    CustomBannerBlock new_block = new CustomBannerBlock(document.getData());
                                    DataManagerHelper.getInstance().addBlock(new_block);
                                    // A banner adds its action value as a collection id only when
                                    // the action is view_collection and the value is not empty.
                                    if (new_block.getActionType().equals("view_collection") &&
                                            ObjectUtil.isNotEmpty(new_block.getActionValue()))
                                        DataManagerHelper.getInstance().addCollectionIdAsUnique(new_block.getActionValue());
                                } else if (basic_block.mType.equals("promocode")) {
                                    PromoCodeBlock new_block = new PromoCodeBlock(document.getData());
                                    DataManagerHelper.getInstance().addBlock(new_block);
                                } else if (basic_block.mType.equals("collection_banner")) {
                                    CollectionBannerBlock new_block = new CollectionBannerBlock(document.getData());
                                    DataManagerHelper.getInstance().addBlock(new_block);
                                    // Collection banners and collection lists register all their
                                    // ids in the collection-list set, while a plain collection
                                    // block uses the unique collection set.
                                    DataManagerHelper.getInstance().addCollectionIdsAsUniqueInCollectionListAsArray
                                            (new_block.getCollectionIds());
                                } else if (basic_block.mType.equals("collection_list")) {
                                    CollectionListBlock new_block = new CollectionListBlock(document.getData());
                                    DataManagerHelper.getInstance().addBlock(new_block);
                                    DataManagerHelper.getInstance().addCollectionIdsAsUniqueInCollectionListAsArray
                                            (new_block.getCollectionIds());
                                } else if (basic_block.mType.equals("product")) {
                                    ProductBlock new_block = new ProductBlock(document.getData());
                                    DataManagerHelper.getInstance().addBlock(new_block);
                                    DataManagerHelper.getInstance().addProductIdAsUnique(new_block.getProductId());
                                } else if (basic_block.mType.equals("countdown")) {
                                    CountDownBannerBlock new_block = new CountDownBannerBlock(document.getData());
                                    DataManagerHelper.getInstance().addBlock(new_block);
                                    if (new_block.getActionType().equals("view_collection") &&
                                            ObjectUtil.isNotEmpty(new_block.getActionValue())) {
                                        // A countdown's collection goes into the collection-list
                                        // set, not the unique set used by banners.
                                        DataManagerHelper.getInstance().addCollectionIdAsUniqueInCollectionList(new_block.getActionValue());
                                    }
                                } else if (basic_block.mType.equals("slideshow")) {
                                    SlideShowBlock new_block = new SlideShowBlock(document.getData());
                                    DataManagerHelper.getInstance().addBlock(new_block);

                                    // Each slide is checked on its own, by index, from 0 to
                                    // getSlideShowCount() - 1. Only view_collection slides with a
                                    // value register an id.
                                    for (int i = 0; i < new_block.getSlideShowCount(); i++) {
                                        if (new_block.getActionType(i).equals("view_collection") &&
                                                ObjectUtil.isNotEmpty(new_block.getActionValue(i)))
                                            DataManagerHelper.getInstance().addCollectionIdAsUnique(new_block.getActionValue(i));
                                    }
                                }
                            }
                            firebaseCallBack.onFirebaseResponse(FirebaseCallBack.RESULT_OK);
                        } else {
                            firebaseCallBack.onFirebaseFailure("Error");
                            Logger.w("Error getting documents: " + task.getException());
                        }
                    }
                });
    }

    /**
     * Builds one section for light collection mode from the blocks loaded by
     * read_ux_block_setting_as_multi_page. It clears the block list and both id sets, re-adds the
     * section's blocks in stored order, and registers the ids they point to. Compared with
     * loadUXBlockDataOnThisPage, ids from banners, countdowns, collection banners and collection
     * lists go to the collection-list sets, while slideshow ids go to the unique set. The callback
     * runs synchronously, before the method returns.
     */
    public void loadUXBlockDataOnThisPageAsLight(int sectionIndex, FirebaseCallBack firebaseCallBack) {
        DataManagerHelper.getInstance().clearBlock();
        DataManagerHelper.getInstance().clearUniqueCollectionAndProductIds();
        DataManagerHelper.getInstance().clearUniqueCollectionsInCollectionList();

        ArrayList<BasicBlock> updatedList = new ArrayList<>();

        // The helper's list is viewed as ArrayList<BasicBlock> through an unchecked double cast.
        // An element of another type would fail with ClassCastException only when the loop reads
        // it.
        for (BasicBlock item : (ArrayList<BasicBlock>) (ArrayList<?>) DataManagerHelper.getInstance().getBlocksInAllPage()) {
            // Only blocks tagged with the requested section are kept; for example, sectionIndex 2
            // keeps only the blocks whose sectionIndex is 2.
            if (item.sectionIndex == sectionIndex)
                updatedList.add(item);
        }

        for (BasicBlock item : updatedList) {

            if (item.mType.equals("collection")) {
                // These casts rely on each block's class matching its mType, which is how
                // read_ux_block_setting_as_multi_page builds them.
                CollectionBlock new_block = (CollectionBlock) item;
                DataManagerHelper.getInstance().addBlock(new_block);

                DataManagerHelper.getInstance().addCollectionIdAsUnique(new_block.getId());
            } else if (item.mType.equals("custom_banner")) {
                CustomBannerBlock new_block = (CustomBannerBlock) item;
                DataManagerHelper.getInstance().addBlock(new_block);
                if (new_block.getActionType().equals("view_collection") &&
                        ObjectUtil.isNotEmpty(new_block.getActionValue()))
                    DataManagerHelper.getInstance().addCollectionIdAsUniqueInCollectionList(new_block.getActionValue());
            } else if (item.mType.equals("promocode")) {
                PromoCodeBlock new_block = (PromoCodeBlock) item;
                DataManagerHelper.getInstance().addBlock(new_block);
            } else if (item.mType.equals("collection_banner")) {
                CollectionBannerBlock new_block = (CollectionBannerBlock) item;
                DataManagerHelper.getInstance().addBlock(new_block);
                DataManagerHelper.getInstance().addCollectionIdsAsUniqueInCollectionListAsArray
                        (new_block.getCollectionIds());
            } else if (item.mType.equals("collection_list")) {
                CollectionListBlock new_block = (CollectionListBlock) item;
                DataManagerHelper.getInstance().addBlock(new_block);
                DataManagerHelper.getInstance().addCollectionIdsAsUniqueInCollectionListAsArray
                        (new_block.getCollectionIds());
            } else if (item.mType.equals("product")) {
                ProductBlock new_block = (ProductBlock) item;
                DataManagerHelper.getInstance().addBlock(new_block);
                DataManagerHelper.getInstance().addProductIdAsUnique(new_block.getProductId());
            } else if (item.mType.equals("countdown")) {
                CountDownBannerBlock new_block = (CountDownBannerBlock) item;
                DataManagerHelper.getInstance().addBlock(new_block);
                if (new_block.getActionType().equals("view_collection") &&
                        ObjectUtil.isNotEmpty(new_block.getActionValue())) {
                    DataManagerHelper.getInstance().addCollectionIdAsUniqueInCollectionList(new_block.getActionValue());
                }
            } else if (item.mType.equals("slideshow")) {
                SlideShowBlock new_block = (SlideShowBlock) item;
                DataManagerHelper.getInstance().addBlock(new_block);

                for (int i = 0; i < new_block.getSlideShowCount(); i++) {
                    if (new_block.getActionType(i).equals("view_collection") &&
                            ObjectUtil.isNotEmpty(new_block.getActionValue(i)))
                        DataManagerHelper.getInstance().addCollectionIdAsUnique(new_block.getActionValue(i));
                }
            }
        }

        firebaseCallBack.onFirebaseResponse(FirebaseCallBack.RESULT_OK);
    }

    /**
     * Normal-mode counterpart of the light builder. It clears the block list and the unique ids
     * but not the collection-list set. It then registers banner, countdown, collection banner and
     * collection list ids as unique, and sends slideshow ids to the collection-list set. The
     * callback runs synchronously.
     */
    public void loadUXBlockDataOnThisPage(int sectionIndex, FirebaseCallBack firebaseCallBack) {
        DataManagerHelper.getInstance().clearBlock();
        DataManagerHelper.getInstance().clearUniqueCollectionAndProductIds();
        ArrayList<BasicBlock> updatedList = new ArrayList<>();

        for (BasicBlock item : (ArrayList<BasicBlock>) (ArrayList<?>) DataManagerHelper.getInstance().getBlocksInAllPage()) {
            if (item.sectionIndex == sectionIndex)
                updatedList.add(item);
        }

        for (BasicBlock item : updatedList) {
            if (item.mType.equals("collection")) {
                CollectionBlock new_block = (CollectionBlock) item;
                DataManagerHelper.getInstance().addBlock(new_block);

                DataManagerHelper.getInstance().addCollectionIdAsUnique(new_block.getId());
            } else if (item.mType.equals("custom_banner")) {
                CustomBannerBlock new_block = (CustomBannerBlock) item;
                DataManagerHelper.getInstance().addBlock(new_block);
                if (new_block.getActionType().equals("view_collection") &&
                        ObjectUtil.isNotEmpty(new_block.getActionValue()))
                    DataManagerHelper.getInstance().addCollectionIdAsUnique(new_block.getActionValue());
            } else if (item.mType.equals("promocode")) {
                PromoCodeBlock new_block = (PromoCodeBlock) item;
                DataManagerHelper.getInstance().addBlock(new_block);
            } else if (item.mType.equals("collection_banner")) {
                CollectionBannerBlock new_block = (CollectionBannerBlock) item;
                DataManagerHelper.getInstance().addBlock(new_block);
                // Here collection banners and lists go to the unique collection set, whereas the
                // light builder puts them in the collection-list set.
                DataManagerHelper.getInstance().addCollectionIdsAsUnique(new_block.getCollectionIds());
            } else if (item.mType.equals("collection_list")) {
                CollectionListBlock new_block = (CollectionListBlock) item;
                DataManagerHelper.getInstance().addBlock(new_block);
                DataManagerHelper.getInstance().addCollectionIdsAsUnique(new_block.getCollectionIds());
            } else if (item.mType.equals("product")) {
                ProductBlock new_block = (ProductBlock) item;
                DataManagerHelper.getInstance().addBlock(new_block);
                DataManagerHelper.getInstance().addProductIdAsUnique(new_block.getProductId());
            } else if (item.mType.equals("countdown")) {
                CountDownBannerBlock new_block = (CountDownBannerBlock) item;
                DataManagerHelper.getInstance().addBlock(new_block);
                if (new_block.getActionType().equals("view_collection") &&
                        ObjectUtil.isNotEmpty(new_block.getActionValue())) {
                    DataManagerHelper.getInstance().addCollectionIdAsUnique(new_block.getActionValue());
                }
            } else if (item.mType.equals("slideshow")) {
                SlideShowBlock new_block = (SlideShowBlock) item;
                DataManagerHelper.getInstance().addBlock(new_block);

                for (int i = 0; i < new_block.getSlideShowCount(); i++) {
                    if (new_block.getActionType(i).equals("view_collection") &&
                            ObjectUtil.isNotEmpty(new_block.getActionValue(i)))
                        DataManagerHelper.getInstance().addCollectionIdAsUniqueInCollectionList(new_block.getActionValue(i));
                }
            }
        }

        firebaseCallBack.onFirebaseResponse(FirebaseCallBack.RESULT_OK);
    }

    /**
     * Listens to the visible menu items, ordered by the order field, and hands the newly added
     * items to the callback on every event. Only ADDED changes are collected. On the first event
     * Firestore reports every matching document as ADDED, so the full menu arrives then. A later
     * event that carries only changes or removals gives an empty list, which is sent as null.
     */
    public void read_ux_menuv2_setting(String docName, menuFirebaseCallBack menuFirebaseCallBack) {
        Log.d("[STEP]", " 메뉴 리스너 생성");
        db.collection(docName).document("ux").collection("menu_v2")
                .whereEqualTo("visible", true)
                .orderBy("order")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            Log.w("design", "Listen failed.", e);
                            return;
                        }

                        ArrayList<basicMenuItem> new_menu_list = new ArrayList();
                        ArrayList<DocumentSnapshot> list = new ArrayList();

                        // A null error means Firestore delivered a snapshot, so snapshots is not
                        // null here.
                        for (DocumentChange item : snapshots.getDocumentChanges()) {
                            switch (item.getType()) {
                                case ADDED:
                                    list.add(item.getDocument());
                                    break;
                                case MODIFIED:
                                    break;
                                case REMOVED:
                                    break;
                            }
                        }

                        for (DocumentSnapshot document : list) {
                            basicMenuItem new_item = new basicMenuItem(document.getData());

                            // When accounts cannot be created, items of type account or order, in
                            // any letter case, are left out of the menu.
                            if(!DataManagerHelper.getInstance().canCreateAccount() &&
                                    (new_item.type.toLowerCase().equals("account") ||
                                            new_item.type.toLowerCase().equals("order")))
                                continue;
                            new_menu_list.add(new_item);
                        }

                        Log.d("[STEP]", " 변화가 있어 뿌려질 ROW 갯수" + new_menu_list.size());

                        // An empty result, including one where every item was filtered out, is
                        // sent as null rather than as an empty list.
                        if (new_menu_list.size() > 0)
                            menuFirebaseCallBack.onFirebaseMenuLoadResponse(new_menu_list);
                        else{
                            menuFirebaseCallBack.onFirebaseMenuLoadResponse(null);
                        }

                    }
                });
    }


    /**
     * Each event carries the full set of blocks, so the block list is rebuilt on every event.
     */
    public void read_ux_block_setting_as_sanpshot(String docName, FirebaseCallBack firebaseCallBack) {
        db.collection(docName).document("ux").collection("block")
                .orderBy("order")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            Log.w("design", "Listen failed.", e);
                            return;
                        }

                        // Only the block list is reset on each event; ids registered by earlier
                        // events stay in the unique sets.
                        DataManagerHelper.getInstance().clearBlock();
                        for (QueryDocumentSnapshot document : snapshots) {
                            BasicBlock basic_block = new BasicBlock(document.getData());
                            // Six types are handled here. Countdown and slideshow documents are
                            // skipped, and custom banners add a block without registering a
                            // collection id.
                            if (basic_block.mType.equals("collection")) {
                                CollectionBlock new_block = new CollectionBlock(document.getData());
                                DataManagerHelper.getInstance().addBlock(new_block);

                                DataManagerHelper.getInstance().addCollectionIdAsUnique(new_block.getId());
                            } else if (basic_block.mType.equals("custom_banner")) {
                                CustomBannerBlock new_block = new CustomBannerBlock(document.getData());
                                DataManagerHelper.getInstance().addBlock(new_block);
                            } else if (basic_block.mType.equals("promocode")) {
                                PromoCodeBlock new_block = new PromoCodeBlock(document.getData());
                                DataManagerHelper.getInstance().addBlock(new_block);
                            } else if (basic_block.mType.equals("collection_banner")) {
                                CollectionBannerBlock new_block = new CollectionBannerBlock(document.getData());
                                DataManagerHelper.getInstance().addBlock(new_block);
                                DataManagerHelper.getInstance().addCollectionIdsAsUnique(new_block.getCollectionIds());
                            } else if (basic_block.mType.equals("collection_list")) {
                                CollectionListBlock new_block = new CollectionListBlock(document.getData());
                                DataManagerHelper.getInstance().addBlock(new_block);
                                DataManagerHelper.getInstance().addCollectionIdsAsUnique(new_block.getCollectionIds());
                            } else if (basic_block.mType.equals("product")) {
                                ProductBlock new_block = new ProductBlock(document.getData());
                                DataManagerHelper.getInstance().addBlock(new_block);
                                DataManagerHelper.getInstance().addProductIdAsUnique(new_block.getProductId());
                            }
                        }
                        firebaseCallBack.onFirebaseResponse(FirebaseCallBack.RESULT_OK);
                    }
                });
    }

    /**
     * Listens to the design collection and applies the documents it recognises on every change.
     * Accent and primary colours both go to setAppColor and are told apart by the boolean: false
     * for accent, true for primary. The button colour, cart icon name and logo URL are also
     * applied. Documents with any other id are ignored.
     */
    public void read_ux_design(String docName) {
        db.collection(docName).document("ux").collection("design")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            Log.w("design", "Listen failed.", e);
                            return;
                        }

                        for (QueryDocumentSnapshot document : snapshots) {
                            if (document.getId().equals("accent_color")) {
                                DataManagerHelper.getInstance().setAppColor(document.getString("color_value"), false);
                            }
                            if (document.getId().equals("button_color")) {
                                DataManagerHelper.getInstance().setButtonColor(document.getString("color_value"));
                            }
                            if (document.getId().equals("primary_color")) {
                                DataManagerHelper.getInstance().setAppColor(document.getString("color_value"), true);
                            }
                            if (document.getId().equals("cart_icon")) {
                                DataManagerHelper.getInstance().setCartIconName(document.getString("icon_type"));
                                Log.d("design", "cart_icon " + document.getString("icon_type"));
                            }
                            if (document.getId().equals("brand_logo")) {
                                DataManagerHelper.getInstance().setShopLogoUrl(document.getString("image_url"));
                            }
                            document.getId().equals("design_settings");
                        }
                    }
                });
    }

    /**
     * Two lookups: first the user's shop URL by email, then that shop's access token. If either
     * Firestore task fails, the listener gets no shop.
     */
    public void find_preview_shop(String email, final PreviewShopSearchCompleteListener listener) {

        // With no listener there is nothing to report to, so no lookup is started.
        if(ObjectUtil.isNull(listener))
            return;

        // The email is used directly as the document id in user_list.
        db.collection("user_list").document(email)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Logger.d("DocumentSnapshot data: " + document.getData());
                                String shopify_url = document.getString("shopify_url");
                                // The preview URL is stored before the second lookup, so it stays
                                // set even if the token lookup fails.
                                DataManagerHelper.getInstance().setShopUrlForPreview(shopify_url);

                                // The shop URL read above names the collection whose shopify
                                // document holds the token.
                                db.collection(shopify_url).document("shopify")
                                        .get()
                                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                            @Override
                                            public void onComplete(Task<DocumentSnapshot> task) {
                                                if (task.isSuccessful()) {
                                                    DocumentSnapshot document = task.getResult();
                                                    if (document.exists()) {
                                                        Logger.d("DocumentSnapshot data retrieved: " + document.getId());
                                                        String sf_access_token = document.getString("sf_access_token");
                                                        // Both preview values are set in DataManagerHelper
                                                        // before the listener is told of success with the
                                                        // URL and token.
                                                        DataManagerHelper.getInstance().setShopApiKeyForPreview(sf_access_token);

                                                        if (ObjectUtil.isNotNull(listener))
                                                            listener.PreviewShopSearchComplete(true, shopify_url, sf_access_token);
                                                        else
                                                            listener.PreviewShopSearchComplete(false, shopify_url, null);
                                                    } else {
                                                        Logger.d("No such document");
                                                        listener.PreviewShopSearchComplete(false, null, null);
                                                    }
                                                } else {
                                                    Exception error = task.getException();

                                                    if(ObjectUtil.isNotNull(error)) {
                                                        Logger.w("get failed with : " + Log.getStackTraceString(error));
                                                    }
                                                    listener.PreviewShopSearchComplete(false, null, null);
                                                }
                                            }
                                        });
                            } else {
                                Logger.d("No such document");
                                listener.PreviewShopSearchComplete(false, null, null);
                            }
                        } else {
                            Exception error = task.getException();
                            if(ObjectUtil.isNotNull(error)) {
                                Logger.w("get failed with : " + Log.getStackTraceString(error));
                            }
                            listener.PreviewShopSearchComplete(false, null, null);
                        }
                    }
                });

    }

    /**
     * Each collection's preview products replace its cached product list and are indexed by
     * product id. When the response has errors, the failure callback gets the first one.
     */
    public void load_collections(final Boolean needlockSync, List<ID> collectionIds, final BaseMultiCallback baseMultiCallback) {
        // Start time for the response time, which is printed only when the response has no errors.
        long start = System.currentTimeMillis();
        mClientManager.getCollections(collectionIds, new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<QueryRoot> response) {
                if (!response.getHasErrors()) {
                    long end = System.currentTimeMillis();
                    long time = end - start;
                    System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Firebase (collection) api Time: " + time);
                    HashMap<String, SingleCollectionModel> map = new HashMap<String, SingleCollectionModel>();

                    // The nodes query returns one entry per requested id. The instanceof test
                    // skips any entry that is not a Collection, null entries included.
                    List<Node> nodes = response.getData().getNodes();

                    for (Node item : nodes) {

                        if (item instanceof Collection) {
                            String collectionId = item.getId().toString();
                            Log.d("Collection IDs", "콜렉션 아이디는?" + collectionId);
                            SingleCollectionModel collection = new SingleCollectionModel((Collection) item);

                            // The map, keyed by collection id, is what
                            // bridgeCollectionInfosWithBlocks receives when needlockSync is set.
                            map.put(collectionId, collection);

                            DataManagerHelper.getInstance().addSingleCollectionModelIntoCollections(collection);
                            DataManagerHelper.getInstance().createProductsListForCollectionId(collection.getID().toString());

                            for (ProductModel product : collection.getPreviewProducts()) {
                                DataManagerHelper.getInstance().getProductsByCollectionID(collection.getID().toString()).add(product);
                                DataManagerHelper.getInstance().createProductsListByProductId
                                        (product.getID().toString(), product);
                            }
                        }
                    }

                    // needlockSync is a Boolean that is unboxed here, so passing null throws
                    // NullPointerException. The extra true argument goes to the bridge unchanged.
                    if (needlockSync)
                        DataManagerHelper.getInstance().bridgeCollectionInfosWithBlocks(map, true);
                    // In this class the second argument is false after collection loads and true
                    // after product loads.
                    baseMultiCallback.onMultiRequestResponse(BaseMultiCallback.RESULT_OK, false);
                } else {
                    baseMultiCallback.onMultiRequestFailure(response.getErrors().get(0).message());
                }
            }

            @Override
            public void onFailure(GraphError error) {
                baseMultiCallback.onMultiRequestFailure(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Fetches products by id and indexes each returned Product by id in DataManagerHelper. When
     * needToSync is set, the id-to-model map is passed to bridgeProductInfosWithBlocks. Nodes that
     * are null or not products are skipped.
     */
    public void load_products(List<ID> productIds, final boolean needToSync, final BaseMultiCallback baseMultiCallback) {
        long start = System.currentTimeMillis();
        mClientManager.getProducts(productIds, new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<QueryRoot> response) {
                if (!response.getHasErrors()) {
                    long end = System.currentTimeMillis();
                    long time = end - start;
                    System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Firebase (product) api Time: " + time);
                    HashMap<String, SingleProductModel> map = new HashMap<String, SingleProductModel>();

                    List<Node> nodes = response.getData().getNodes();

                    for (Node item : nodes) {
                        if (item instanceof Product) {
                            String productId = item.getId().toString();
                            Logger.i("Product IDs - 콜렉션 아이디는? " + productId);
                            // The map gets a SingleProductModel while the index gets a
                            // ProductModel, both built from the same node.
                            map.put(item.getId().toString(), new SingleProductModel((Product) item));
                            DataManagerHelper.getInstance().createProductsListByProductId
                                    (item.getId().toString(), new ProductModel((Product) item));
                        }
                    }

                    if (needToSync)
                        DataManagerHelper.getInstance().bridgeProductInfosWithBlocks(map);

                    baseMultiCallback.onMultiRequestResponse(BaseMultiCallback.RESULT_OK, true);
                } else {
                    baseMultiCallback.onMultiRequestFailure(response.getErrors().get(0).message());
                }
            }

            @Override
            public void onFailure(GraphError error) {
                baseMultiCallback.onMultiRequestFailure(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Fetches one product and indexes it by id. A missing node, or one that is not a Product,
     * still ends with RESULT_OK, with nothing cached.
     */
    public void load_product(ID productId, final BaseMultiCallback baseMultiCallback){
        mClientManager.getProduct(productId, new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<QueryRoot> response) {
                if (!response.getHasErrors()) {
                    Node item = response.getData().getNode();

                    if (item instanceof Product) {
                        String productId = item.getId().toString();
                        Logger.i("Product IDs - 콜렉션 아이디는? " + productId);
                        DataManagerHelper.getInstance().createProductsListByProductId
                                (item.getId().toString(), new ProductModel((Product) item));
                    }

                    baseMultiCallback.onMultiRequestResponse(BaseMultiCallback.RESULT_OK, true);
                } else {
                    baseMultiCallback.onMultiRequestFailure(response.getErrors().get(0).message());
                }
            }

            @Override
            public void onFailure(GraphError error) {
                baseMultiCallback.onMultiRequestFailure(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Looks up cart variants by id and returns those that still resolve to ProductVariant nodes.
     * Any error, GraphQL or transport, returns null, while a successful query with no matches
     * returns an empty list, so the two cases can be told apart.
     */
    public void load_product_varaints_for_latest_cart(List<ID> variantIds, final ProductVariantQueryCallBack productVariantQueryCallBack){
        mClientManager.getProductVariantForLatestCart(variantIds, new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<QueryRoot> response) {
                if (!response.getHasErrors()) {
                    ArrayList<ProductVariant> product_variants_for_latest_cart = new ArrayList<>();
                    List<Node> nodes = response.getData().getNodes();

                    for (Node item : nodes) {
                        // Ids that no longer resolve come back as null nodes, and the instanceof
                        // test drops them.
                        if (item instanceof ProductVariant)
                            product_variants_for_latest_cart.add((ProductVariant) item);
                    }
                    productVariantQueryCallBack.onResponse(product_variants_for_latest_cart);
                } else {
                    productVariantQueryCallBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(GraphError error) {
                productVariantQueryCallBack.onResponse(null);
            }
        });
    }

    /**
     * Runs a product search and hands each result, with its cursor, to createSearchedProductList.
     * The page's hasNextPage is then recorded with updateSearchedProductsHasNextPage before
     * RESULT_OK is sent.
     */
    public void searchProduct(String keyWard, String product_cursor, final BaseCallback baseCallback) {
        mClientManager.searchProducts(keyWard, product_cursor, new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<QueryRoot> response) {
                if (!response.getHasErrors()) {
                    Shop shop = response.getData().getShop();
                    List<ProductEdge> edgeList = shop.getProducts().getEdges();

                    for (ProductEdge edge : edgeList) {
                        // getNode is typed as Product, so this test only drops null nodes.
                        if (edge.getNode() instanceof Product) {
                            DataManagerHelper.getInstance().createSearchedProductList(new ProductModel(edge.getNode(), edge.getCursor()));
                        }
                    }

                    DataManagerHelper.getInstance().updateSearchedProductsHasNextPage(shop.getProducts().getPageInfo().getHasNextPage());
                    baseCallback.onResponse(BaseCallback.RESULT_OK);
                } else {
                    baseCallback.onFailure(response.getErrors().get(0).message());
                }
            }

            @Override
            public void onFailure(GraphError error) {
                baseCallback.onFailure(error.getLocalizedMessage());
            }
        });
    }

    /**
     * The first page clears the cached orders before the request. Errors report a failure; a
     * missing customer still reports 200.
     */
    public void getCustomerOrders(String mUserToken, String after, boolean loadMore, final BaseCallback baseCallback) {
        // Clearing happens before the request, so a failed first page leaves the order list empty.
        if (!loadMore)
            DataManagerHelper.getInstance().clearCustomerOrders();
        mClientManager.getCustomerOrders(mUserToken, after, new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<QueryRoot> response) {
                if (!response.getHasErrors()) {
                    Customer customer = response.getData().getCustomer();
                    if (ObjectUtil.isNotNull(customer)) {
                        ArrayList<OrderModel> updatedOrders = new ArrayList<>();

                        // One page of orders becomes a batch of OrderModel objects, added in a
                        // single call.
                        for (OrderEdge orderEdge : customer.getOrders().getEdges()) {
                            updatedOrders.add(new OrderModel(orderEdge));
                        }
                        DataManagerHelper.getInstance().addCustomerOrders(updatedOrders);
                    }
                    baseCallback.onResponse(BaseCallback.RESULT_OK);
                } else {
                    baseCallback.onFailure(response.getErrors().get(0).message());
                }
            }

            @Override
            public void onFailure(GraphError error) {
                baseCallback.onFailure(error.getLocalizedMessage());
            }
        });
    }


    /**
     * Picks an image URL for each collection in the menu: the collection's own image, else the
     * first preview product's main image, else an empty string. A collection with no image and no
     * preview products gets no entry at all. GraphQL errors send an empty map, and a transport
     * failure sends null. For example, a collection without an image whose first product has one
     * gets that product's URL.
     */
    public void getCollectionProductForMenu(List<ID> collectionIds, final menuShopifyCallback menuShopifyCallback) {
        mClientManager.getCollectionProductForMenu(collectionIds, new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<QueryRoot> response) {
                HashMap<String, String> map = new HashMap<String, String>();

                if (!response.getHasErrors()) {
                    List<Node> nodes = response.getData().getNodes();

                    for (Node item : nodes) {

                        if (item instanceof Collection) {
                            String collectionId = item.getId().toString();
                            Log.d("Collection IDs", "콜렉션 아이디는?" + collectionId);
                            SingleCollectionModel collection = new SingleCollectionModel((Collection) item);
                            String collectionImageUrl = collection.getImage();

                            // A non-empty collection image settles the entry for this collection,
                            // and the product fallback is not checked.
                            if(ObjectUtil.isNotEmpty(collectionImageUrl)){
                                map.put(collection.getID().toString(), collectionImageUrl);
                                continue;
                            }

                            if(ObjectUtil.isNotEmpty(collection.getPreviewProducts())) {
                                ProductModel product = collection.getPreviewProducts().get(0);
                                if(ObjectUtil.isNotNull(product)) {
                                    String productImageUrl = product.getMainImage();
                                    if (ObjectUtil.isNotEmpty(productImageUrl))
                                        map.put(collection.getID().toString(), productImageUrl);
                                    else
                                        map.put(collection.getID().toString(), "");
                                }
                                else
                                    map.put(collection.getID().toString(), "");
                            }
                        }
                    }
                    menuShopifyCallback.onShopifyMenuCollectionLoadResponse(map);
                }
                else
                    menuShopifyCallback.onShopifyMenuCollectionLoadResponse(map);
            }

            @Override
            public void onFailure(GraphError error) {
                menuShopifyCallback.onShopifyMenuCollectionLoadResponse(null);
            }
        });
    }

    /**
     * Loads the customer for the given token into CurrentUser. Unlike userDetails, the token comes
     * from the caller and results go through the shared callOnFailure and callOnResponse helpers.
     */
    public void getUserInformationForLoggedInUser(String userToken, final BaseCallback baseCallback){
        mClientManager.getUserDetails(userToken, new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<QueryRoot> response) {
                if (response.getHasErrors())
                    callOnFailure(baseCallback, response.getErrors().get(0).message());
                else if (response.getData() == null || response.getData().getCustomer() == null)
                    callOnFailure(baseCallback, "Error retrieving user data");
                else {
                    // get user details
                    CurrentUser.getInstance(response.getData().getCustomer());
                    callOnResponse(baseCallback, BaseCallback.RESULT_OK);
                }
            }
            @Override
            public void onFailure(GraphError error) {
                callOnFailure(baseCallback, error.getLocalizedMessage());
                Logger.e(Log.getStackTraceString(error));
            }
        });
    }

    /**
     * Light variant of load_collections for collection-list blocks. It uses getCollectionsAsLight
     * and bridgeCollectionInfosWithBlocksAsLight and times the call through CommonUtils. The
     * caching of collections and preview products is the same as in load_collections.
     */
    public void load_collections_in_collectionList(final Boolean needlockSync, List<ID> collectionIds, final BaseMultiCallback baseMultiCallback) {
        long start = CommonUtils.startShopifyAPiCall();

        mClientManager.getCollectionsAsLight(collectionIds, new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<QueryRoot> response) {
                if (!response.getHasErrors()) {
                    HashMap<String, SingleCollectionModel> map = new HashMap<String, SingleCollectionModel>();

                    List<Node> nodes = response.getData().getNodes();

                    CommonUtils.measureShopifyApiResponseTime(start, "load_collections_in_collectionList");

                    for (Node item : nodes) {

                        if (item instanceof Collection) {
                            String collectionId = item.getId().toString();
                            Log.d("Collection IDs", "콜렉션 아이디는?" + collectionId);
                            SingleCollectionModel collection = new SingleCollectionModel((Collection) item);

                            map.put(collectionId, collection);

                            DataManagerHelper.getInstance().addSingleCollectionModelIntoCollections(collection);
                            DataManagerHelper.getInstance().createProductsListForCollectionId(collection.getID().toString());

                            for (ProductModel product : collection.getPreviewProducts()) {
                                DataManagerHelper.getInstance().getProductsByCollectionID(collection.getID().toString()).add(product);
                                DataManagerHelper.getInstance().createProductsListByProductId
                                        (product.getID().toString(), product);
                            }
                        }
                    }

                    // needlockSync is unboxed, so a null Boolean throws NullPointerException here.
                    if (needlockSync)
                        DataManagerHelper.getInstance().bridgeCollectionInfosWithBlocksAsLight(map);

                    baseMultiCallback.onMultiRequestResponse(BaseMultiCallback.RESULT_OK, false);
                } else {
                    baseMultiCallback.onMultiRequestFailure(response.getErrors().get(0).message());
                }
            }

            @Override
            public void onFailure(GraphError error) {
                baseMultiCallback.onMultiRequestFailure(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Fetches recommendations for a product and returns them in a new list with the literal code
     * 200; nothing is cached. Every recommendation node is cast to Product.
     */
    public void fetchProductRecommendation(ID productId, final ProductsQueryCallBack productsQueryCallBack){
        long start = System.currentTimeMillis();
        mClientManager.fetchProductRecommendation(productId, new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<QueryRoot> response) {
                if (!response.getHasErrors()) {
                    long end = System.currentTimeMillis();
                    long time = end - start;
                    System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Firebase (fetchProductRecommendation) api Time: " + time);

                    ArrayList<ProductModel> productModels = new ArrayList<>();
                    for (Node item : response.getData().getProductRecommendations()) {
                        productModels.add(new ProductModel((Product) item));
                    }

                    productsQueryCallBack.onResponse(200, productModels);
                } else {
                    productsQueryCallBack.onFailure(response.getErrors().get(0).message());
                }
            }

            @Override
            public void onFailure(GraphError error) {
                productsQueryCallBack.onFailure(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Same as load_product but uses the client's light product query; a missing node still reports
     * RESULT_OK.
     */
    public void load_product_as_light(ID productId, final BaseMultiCallback baseMultiCallback){
        mClientManager.getProductAsLight(productId, new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<QueryRoot> response) {
                if (!response.getHasErrors()) {
                    Node item = response.getData().getNode();

                    if (item instanceof Product) {
                        String productId = item.getId().toString();
                        Logger.i("Product IDs - 콜렉션 아이디는? " + productId);
                        DataManagerHelper.getInstance().createProductsListByProductId
                                (item.getId().toString(), new ProductModel((Product) item));
                    }

                    baseMultiCallback.onMultiRequestResponse(BaseMultiCallback.RESULT_OK, true);
                } else {
                    baseMultiCallback.onMultiRequestFailure(response.getErrors().get(0).message());
                }
            }

            @Override
            public void onFailure(GraphError error) {
                baseMultiCallback.onMultiRequestFailure(error.getLocalizedMessage());
            }
        });
    }

    /**
     * 24 collections per page.
     */
    public final int getCollectonQueryLimit(){
        return QUERY_LIMIT_COLLETION_COUNT;
    }

    /**
     * 1 image per item in light mode, otherwise 250.
     */
    public final int getImageQueryLimit(boolean isLightMode){
        if(isLightMode)
            return QUERY_LIMIT_IMAGE_LIGHT_MODE_COUNT;

        return QUERY_LIMIT_IMAGE_COUNT;
    }

    /**
     * 6 products per collection for collection lists, otherwise 24.
     */
    public final int getProductQueryLimit(boolean isForCollectionList){
        if(isForCollectionList){
            return QUERY_LIMIT_PRODUCT_LIGHT_MODE_COUNT;
        }

        return QUERY_LIMIT_PRODUCT_COUNT;
    }

    /**
     * 24 search results per page.
     */
    public final int getSearchProductQueryLimit(){
        return QUERY_LIMIT_SEARCH_PRODUCT_COUNT;
    }

    /**
     * 1 variant per product for collection lists, otherwise 250.
     */
    public final int getVariantQueryLimit(boolean isForCollectionList){
        if(isForCollectionList){
            return QUERY_LIMIT_VARIANT_LIGHT_MODE_COUNT;
        }

        return QUERY_LIMIT_VARIANT_MAX_COUNT;
    }
}
