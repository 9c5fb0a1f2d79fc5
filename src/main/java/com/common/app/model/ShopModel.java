package com.common.app.model;

import com.shopify.buy3.Storefront;

/**
 * The shop fields requested by the shop query: name, description, the currency and country of
 * the payment settings, and the privacy policy and terms of service URLs (null when missing).
 */
public class ShopModel {

    private String mName;
    private String mDescription;
    private Storefront.CurrencyCode mCurrencyCode;
    private Storefront.CountryCode mCountryCode;
    private String mPrivacyPolicyUrl;
    private String mTermsOfServiceUrl;

    public ShopModel(Storefront.Shop shop) {
        mName = shop.getName();
        mDescription = shop.getDescription();
        Storefront.PaymentSettings paymentSettings = shop.getPaymentSettings();
        if (paymentSettings != null) {
            mCurrencyCode = paymentSettings.getCurrencyCode();
            mCountryCode = paymentSettings.getCountryCode();
        }
        if (shop.getPrivacyPolicy() != null)
            mPrivacyPolicyUrl = shop.getPrivacyPolicy().getUrl();
        if (shop.getTermsOfService() != null)
            mTermsOfServiceUrl = shop.getTermsOfService().getUrl();
    }

    public String getName() { return mName; }

    public String getDescription() { return mDescription; }

    public Storefront.CurrencyCode getCurrencyCode() { return mCurrencyCode; }

    public Storefront.CountryCode getCountryCode() { return mCountryCode; }

    public String getPrivacyPolicyUrl() { return mPrivacyPolicyUrl; }

    public String getTermsOfServiceUrl() { return mTermsOfServiceUrl; }
}
