// Stand-in for the payment sheet's payment token: a plain data holder.
package com.google.android.gms.wallet;

public class PaymentMethodToken {
    private final String token;

    public PaymentMethodToken(String token) { this.token = token; }

    public String getToken() { return token; }
}
