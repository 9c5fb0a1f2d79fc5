package com.common.app.model;

import com.common.app.managers.DataManagerHelper;
import com.shopify.buy3.Storefront;

import java.util.ArrayList;

/**
 * The logged-in customer. The access token and email are also saved in the local user store, so a
 * fresh instance after a restart still finds a token that has not expired. A guest has the token
 * "".
 */
public class CurrentUser {

    private static CurrentUser mInstance;

    private String mAccessToken;
    private String mEmail;
    private Storefront.Customer mCustomer;
    private Storefront.MailingAddress mDefaultAddress;
    private ArrayList<Storefront.MailingAddress> mAddresses = new ArrayList<>();

    private CurrentUser() {
    }

    public static synchronized CurrentUser getInstance() {
        if (mInstance == null)
            mInstance = new CurrentUser();
        return mInstance;
    }

    /**
     * Keeps the token and saves it with its expiry time in the local user store.
     */
    public static synchronized CurrentUser getInstance(Storefront.CustomerAccessToken token) {
        CurrentUser user = getInstance();
        user.mAccessToken = token.getAccessToken();
        DataManagerHelper.getInstance().saveLocalUserInfo("token", user.mAccessToken);
        if (token.getExpiresAt() != null)
            DataManagerHelper.getInstance().saveLocalUserInfo("expiration", token.getExpiresAt().getMillis());
        return user;
    }

    /**
     * Replaces the customer data: email, default address and addresses.
     */
    public static synchronized CurrentUser getInstance(Storefront.Customer customer) {
        CurrentUser user = getInstance();
        user.mCustomer = customer;
        user.mEmail = customer.getEmail();
        user.mDefaultAddress = customer.getDefaultAddress();
        user.mAddresses = new ArrayList<>();
        if (customer.getAddresses() != null)
            user.setAddresses(customer.getAddresses());
        DataManagerHelper.getInstance().saveLocalUserInfo("user_email", user.mEmail);
        return user;
    }

    /**
     * Never null: the token in memory, else a saved token that has not expired, else "".
     */
    public synchronized String getAccessToken() {
        if (mAccessToken == null || mAccessToken.isEmpty()) {
            String localToken = DataManagerHelper.getInstance().getUserLocalAccessToken();
            return localToken == null ? "" : localToken;
        }
        return mAccessToken;
    }

    public boolean isAuthenticated() {
        return !getAccessToken().isEmpty();
    }

    /**
     * The email of the customer, or the one given for a guest checkout; a saved email is used when
     * none is set yet.
     */
    public synchronized String getEmail() {
        if (mEmail == null && isAuthenticated())
            return DataManagerHelper.getInstance().getUserLocalEmail();
        return mEmail;
    }

    public synchronized void setEmail(String email) {
        mEmail = email;
    }

    public synchronized void addAddress(Storefront.MailingAddress address) {
        mAddresses.add(address);
    }

    public synchronized void setDefaultAddress(Storefront.MailingAddress address) {
        mDefaultAddress = address;
    }

    /**
     * Replaces the address with the given id, or adds it when no address has that id.
     */
    public synchronized void updateAddress(String addressId, Storefront.MailingAddress address) {
        for (int i = 0; i < mAddresses.size(); i++) {
            Storefront.MailingAddress old = mAddresses.get(i);
            if (old.getId() != null && old.getId().toString().equals(addressId)) {
                mAddresses.set(i, address);
                return;
            }
        }
        mAddresses.add(address);
    }

    public synchronized void setAddresses(Storefront.MailingAddressConnection addresses) {
        mAddresses = new ArrayList<>();
        for (Storefront.MailingAddressEdge edge : addresses.getEdges()) {
            mAddresses.add(edge.getNode());
        }
    }

    /**
     * Forgets the customer and the token, in memory and in the local user store.
     */
    public synchronized void logout() {
        mAccessToken = null;
        mEmail = null;
        mCustomer = null;
        mDefaultAddress = null;
        mAddresses = new ArrayList<>();
        DataManagerHelper.getInstance().resetUserLocalInfo();
    }
}
