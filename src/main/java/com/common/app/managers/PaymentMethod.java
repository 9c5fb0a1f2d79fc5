package com.common.app.managers;

/**
 * Payment options for placing an order.
 */

enum PaymentMethod {
    /**
     * Selects the order mutation built in placeOrder.
     */
    CARD_PAYMENT,
    GOOGLE_PAY
}
