// Stand-in for the payment sheet's card details: a plain data holder.
package com.google.android.gms.wallet;

import com.google.android.gms.identity.intents.model.UserAddress;

public class CardInfo {
    private final UserAddress billingAddress;

    public CardInfo(UserAddress billingAddress) { this.billingAddress = billingAddress; }

    public UserAddress getBillingAddress() { return billingAddress; }
}
