/*
 * Builds Storefront GraphQL mutation documents and returns them without sending any. They cover
 * customer sign-in, sign-up, password recovery, profile and address edits, checkout creation,
 * checkout email and shipping updates, and checkout completion by card or Google Pay. Each builder
 * wraps plain values in the matching Storefront input type and selects the fields the response
 * should carry. Each one also selects userErrors with field and message. The checkout builders
 * read shared state: the cart from DataManagerHelper, and the checkout and billing address from
 * DataManager. Those must be filled before the checkout mutations are built.
 */
package com.common.app.managers;

import com.common.app.JCurveApp;
import com.common.app.model.CartModel;
import com.common.app.utils.AnalyticsUtil;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Package-private with only static builders, so only classes in this package can use it.
 */
class ClientMutation {

    /**
     * Selects the new access token and its expiry; the customer-scoped builders below take such a
     * token as their first argument.
     */
    static Storefront.MutationQuery mutationForLoginUser(Storefront.CustomerAccessTokenCreateInput input) {
        return Storefront.mutation(mutation ->
                mutation
                        .customerAccessTokenCreate(input, customerAccessTokenCreate ->
                                customerAccessTokenCreate
                                        .customerAccessToken(customerAccessToken ->
                                                customerAccessToken.accessToken().expiresAt())
                                        .userErrors(userError -> userError.field().message())
                        )
        );

    }

    /**
     * The input is built by the caller; the response selects the created customer's id, email and
     * names.
     */
    static Storefront.MutationQuery mutationForCreateUser(Storefront.CustomerCreateInput input) {
        return Storefront.mutation(mutation ->
                mutation
                        .customerCreate(input, customerCreate ->
                                customerCreate
                                        .customer(customer ->
                                                customer.id().email()
                                                        .firstName().lastName())
                                        .userErrors(userError -> userError.field().message())
                        )
        );
    }

    /**
     * Sets all ten address fields from the arguments as given, and the selection requests the same
     * ten fields back.
     */
    static Storefront.MutationQuery mutationForCreateAddress(String accessToken, String firstName, String lastName, String phone, String company, String address1, String address2, String city, String province, String country, String zip) {
        Storefront.MailingAddressInput input = new Storefront.MailingAddressInput()
                .setAddress1(address1)
                .setAddress2(address2)
                .setCity(city)
                .setCountry(country)
                .setFirstName(firstName)
                .setLastName(lastName)
                .setPhone(phone)
                .setZip(zip)
                .setProvince(province)
                .setCompany(company);
        return Storefront.mutation(mutation ->
                mutation
                        .customerAddressCreate(accessToken, input, customerAddressCreate ->
                                customerAddressCreate
                                        .customerAddress(customerAddress ->
                                                customerAddress.firstName().lastName()
                                                        .phone().city().province()
                                                        .country().zip().company()
                                                        .address1().address2())
                                        .userErrors(userError -> userError.field().message())
                        )
        );
    }

    /**
     * Only userErrors are selected, since that is all the caller reads; success shows up as an
     * empty error list.
     */
    static Storefront.MutationQuery mutationForRecoverPassword(String email) {
        return Storefront.mutation(mutation -> mutation
                .customerRecover(email, customerRecover -> customerRecover
                        .userErrors(userError -> userError.field().message()))

        );
    }

    /**
     * Sends only first name, last name and phone; email is selected in the response but not sent,
     * so this mutation cannot change it.
     */
    static Storefront.MutationQuery mutationForUpdateUser(String accessToken, String firstName, String lastName, String phone) {
        Storefront.CustomerUpdateInput input = new Storefront.CustomerUpdateInput()
                .setFirstName(firstName)
                .setLastName(lastName)
                .setPhone(phone);
        return Storefront.mutation(mutation -> mutation
                .customerUpdate(accessToken, input, customerUpdatePayload -> customerUpdatePayload
                        .customer(customer -> customer.email()
                                .firstName().lastName().phone())
                        .userErrors(userError -> userError.field().message()))

        );
    }

    /**
     * Makes an existing address, by id, the customer's default. No address fields are sent; the
     * response returns the default address's fields.
     */
    static Storefront.MutationQuery mutationForUpdateBillingAddress(String accessToken, ID addressId) {
        return Storefront.mutation(mutation -> mutation
                .customerDefaultAddressUpdate(accessToken, addressId, customerDefaultAddressUpdate -> customerDefaultAddressUpdate
                        .customer(customer -> customer.defaultAddress(address -> address
                                .address1().address2().city().country()
                                .zip().company().province().phone().lastName()
                                .firstName()))
                        .userErrors(userError -> userError.field().message()))

        );
    }

    /**
     * The string id is wrapped in an ID. Parameter order differs from mutationForCreateAddress:
     * the address id comes second, and zip precedes country here, so positional callers must
     * follow this signature.
     */
    static Storefront.MutationQuery mutationForUpdateAddress(String accessToken,String addressId, String firstName, String lastName, String phone, String company, String address1, String address2, String city, String province, String zip, String country) {
        Storefront.MailingAddressInput input = new Storefront.MailingAddressInput()
                .setFirstName(firstName)
                .setLastName(lastName)
                .setPhone(phone)
                .setCity(city)
                .setZip(zip)
                .setCountry(country)
                .setCompany(company)
                .setAddress1(address1)
                .setAddress2(address2)
                .setProvince(province);
        return Storefront.mutation(mutation -> mutation
                .customerAddressUpdate(accessToken, new ID(addressId), input, customerAddressUpdate -> customerAddressUpdate
                        .customerAddress(address -> address.address1().address2()
                                .city().zip().country().company().firstName()
                                .lastName().phone())
                        .userErrors(userError -> userError.message().field()))

        );
    }

    /**
     * Builds one CheckoutLineItemInput per cart entry from its quantity and variant id, using the
     * cart as it is at call time. An empty cart gives an empty line-item list rather than an error
     * here.
     */
    static Storefront.MutationQuery mutationForCreateCheckout(String email) {
        ArrayList<CartModel.CartItemWrapper> cartProducts = DataManagerHelper.getInstance().getCartProducts();

        List<Storefront.CheckoutLineItemInput> productVariants = new ArrayList<>();

        for (CartModel.CartItemWrapper item : cartProducts) {
            Storefront.CheckoutLineItemInput checkoutLineItemInput = new Storefront.CheckoutLineItemInput(item.qty, item.getProductVariant().getID());
            productVariants.add(checkoutLineItemInput);
        }

        // report unusually large carts to analytics
        if(productVariants.size() > 250){
            // The test is strictly greater than: a list of 250 items does not log, 251 does, and
            // the logged count is the full list size.
            AnalyticsUtil.getInstance(JCurveApp.getAppContext()).logApiDeprecation("createCheckout", productVariants.size());
        }

        Storefront.CheckoutCreateInput input = new Storefront.CheckoutCreateInput()
                .setEmail(email)
                .setLineItems(productVariants);

        // The response asks the line-item connection for first(25), so a checkout with 30 lines
        // sends all 30 but returns only 25 nodes.
        return Storefront.mutation(mutation -> mutation.checkoutCreate(input, checkoutCreate -> checkoutCreate
                .checkout(checkout -> checkout
                        .createdAt()
                        .email()
                        .order(order -> order.orderNumber()
                                .totalShippingPrice()
                                .totalPrice())
                        .webUrl()
                        .subtotalPrice()
                        .totalTax()
                        .totalPrice()
                        .lineItems(arguments -> arguments.first(25), lineItems -> lineItems
                                .edges(edges -> edges.node(node -> node
                                        .quantity()
                                        .title().variant(variant -> variant
                                                .price()
                                                .compareAtPrice()
                                                .selectedOptions(selectedOption -> selectedOption.name().value())
                                        )))))
                .userErrors(userError -> userError.field().message())));
    }

    /**
     * Wraps the checkout id string in an ID; the selection returns the shipping address alongside
     * the updated email and total.
     */
    static Storefront.MutationQuery createUpdateCheckoutEmail(String checkoutId, String email) {
        return Storefront.mutation(mutation -> mutation
                .checkoutEmailUpdate(new ID(checkoutId), email, checkoutEmailUpdate -> checkoutEmailUpdate
                        .checkout(checkout -> checkout
                                .webUrl()
                                .email()
                                .totalPrice()
                                .shippingAddress(address -> address
                                        .firstName()
                                        .lastName()
                                        .phone()
                                        .company()
                                        .address1()
                                        .address2()
                                        .city()
                                        .province()
                                        .country()
                                        .zip())
                                .createdAt())
                        .userErrors(userError -> userError.field().message()))
        );
    }


    /**
     * Company is not a parameter, so the shipping input leaves it unset, although the response
     * still selects company. The parameters start with the two address lines, not the names.
     */
    static Storefront.MutationQuery createUpdateCheckoutAddress(String checkoutId, String address1, String address2, String firstName, String lastName, String phone, String zip, String city, String country, String province) {

        Storefront.MailingAddressInput shippingAddress = new Storefront.MailingAddressInput()
                .setFirstName(firstName)
                .setLastName(lastName)
                .setPhone(phone)
                .setCity(city)
                .setCountry(country)
                .setZip(zip)
                .setProvince(province)
                .setAddress1(address1)
                .setAddress2(address2);

        return Storefront.mutation(mutation -> mutation
                .checkoutShippingAddressUpdate(shippingAddress, new ID(checkoutId),  checkoutShippingAddressUpdate -> checkoutShippingAddressUpdate
                                .checkout(checkout -> checkout
                                        .email()
                                        .webUrl()
                                        .totalPrice()
                                .shippingAddress(address -> address
                                .firstName()
                                .lastName()
                                .phone()
                                .company()
                                .address1()
                                .address2()
                                .city()
                                .province()
                                .country()
                                .zip()))

                        .userErrors(userError -> userError.field().message()))
        );
    }

    /**
     * Reads the billing address and checkout from DataManager. Both must already be stored,
     * because billingInput and getTotalPrice dereference them.
     */
    static Storefront.MutationQuery createCreditCardOrder(String vaultId) {

        Storefront.MailingAddress mailingAddress = DataManager.getInstance().getBillingAddress();

        // The payment amount is the checkout's total, with its tax and shipping, as the server
        // last returned it.
        final BigDecimal amount = DataManager.getInstance().getCheckout().getTotalPrice();
        // The payment input bundles the amount, the shared idempotency key, the billing address
        // and the vault id. The response reports payment readiness, any payment error message and
        // the checkout's readiness and shipping address.
        return Storefront.mutation(mutation -> mutation
                .checkoutCompleteWithCreditCard(DataManager.getInstance().getCheckout().getId(), new Storefront.CreditCardPaymentInput(amount, GraphClientManager.IDEMPOTENCY_KEY, billingInput(mailingAddress), vaultId), checkoutCompleteWithCreditCard -> checkoutCompleteWithCreditCard
                        .payment(payment -> payment.ready().errorMessage())
                .checkout(checkout -> checkout
                        .email()
                        .webUrl()
                .shippingAddress(address -> address
                .firstName()
                .lastName()
                .phone()
                .company()
                .address1()
                .address2()
                .city()
                .province()
                .country()
                .zip())
                .ready())

                .userErrors(userError -> userError
                        .field().message()))
        );

    }

    /**
     * Completes the checkout with a Google Pay token; the amount is the checkout's total, as for the
     * card order.
     */
    static Storefront.MutationQuery createGooglePayOrder(String paymentData, Storefront.MailingAddress billingAddress) {
        final BigDecimal amount = DataManager.getInstance().getCheckout().getTotalPrice();
        // Unlike the card order, this selects only payment and userErrors, not the checkout.
        // "google_pay" is the payment type, and paymentData is passed as the payment data
        // argument.
        return Storefront.mutation(mutation -> mutation
                .checkoutCompleteWithTokenizedPayment(DataManager.getInstance().getCheckout().getId(), new Storefront.TokenizedPaymentInput(amount, GraphClientManager.IDEMPOTENCY_KEY, billingInput(billingAddress), "google_pay", paymentData), checkoutCompleteWithTokenizedPayment -> checkoutCompleteWithTokenizedPayment
                        .payment(payment -> payment.ready().errorMessage())
                        .userErrors(userError -> userError
                                .field().message()))
        );
    }

    /**
     * Copies ten fields from a returned MailingAddress into a MailingAddressInput, the type the
     * payment inputs take. A null address throws NullPointerException at the first getter.
     */
    private static Storefront.MailingAddressInput billingInput(Storefront.MailingAddress mailingAddress) {
        return new Storefront.MailingAddressInput()
                        .setFirstName(mailingAddress.getFirstName()).setLastName(mailingAddress.getLastName()).setPhone(mailingAddress.getPhone()).setCompany(mailingAddress.getCompany())
                        .setAddress1(mailingAddress.getAddress1()).setAddress2(mailingAddress.getAddress2()).setCity(mailingAddress.getCity()).setProvince(mailingAddress.getProvince())
                        .setZip(mailingAddress.getZip()).setCountry(mailingAddress.getCountry());
    }

}
