// Stand-in for the payment sheet's result: a plain data holder.
package com.google.android.gms.wallet;

import com.google.android.gms.identity.intents.model.UserAddress;

public class PaymentData {
    private final PaymentMethodToken token;
    private final CardInfo cardInfo;
    private final String email;
    private final UserAddress shippingAddress;

    /**
     * The library's PaymentData has no public constructor; it is obtained through
     * PaymentData.getFromIntent.
     */
    public PaymentData(PaymentMethodToken token, CardInfo cardInfo, String email, UserAddress shippingAddress) {
        this.token = token;
        this.cardInfo = cardInfo;
        this.email = email;
        this.shippingAddress = shippingAddress;
    }

    public PaymentMethodToken getPaymentMethodToken() { return token; }

    public CardInfo getCardInfo() { return cardInfo; }

    public String getEmail() { return email; }

    public UserAddress getShippingAddress() { return shippingAddress; }
}
