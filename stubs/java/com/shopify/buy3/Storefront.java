// Stand-in for the Storefront client library, written from the app's callers: query builders that
// write the GraphQL text of what the app selects, response classes that read the JSON back, and the
// input classes and enums the app uses. Nothing beyond what the app calls.
package com.shopify.buy3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.Arguments;
import com.shopify.graphql.support.ID;
import com.shopify.graphql.support.Query;

import org.joda.time.DateTime;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

public final class Storefront {
    private Storefront() {
    }

    public static QueryRootQuery query(Consumer<QueryRootQuery> def) {
        StringBuilder b = new StringBuilder("{");
        QueryRootQuery q = new QueryRootQuery(b);
        def.accept(q);
        b.append('}');
        return q;
    }

    public static MutationQuery mutation(Consumer<MutationQuery> def) {
        StringBuilder b = new StringBuilder("mutation{");
        MutationQuery q = new MutationQuery(b);
        def.accept(q);
        b.append('}');
        return q;
    }

    static void write(StringBuilder b, Object v) {
        if (v instanceof String || v instanceof ID) {
            Query.appendQuotedString(b, v.toString());
        } else if (v instanceof BigDecimal) {
            b.append(((BigDecimal) v).toPlainString());
        } else if (v instanceof List) {
            b.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                b.append(sep);
                write(b, o);
                sep = ",";
            }
            b.append(']');
        } else if (v instanceof In) {
            b.append('{');
            String sep = "";
            for (Map.Entry<String, Object> e : ((In<?>) v).fields.entrySet()) {
                b.append(sep).append(e.getKey()).append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else {
            b.append(v); // null, numbers, booleans, enum values
        }
    }

    // ---- query builders ----

    /** Selections of a Node type get its "id" as the first field (the app reads ids it never selects). */
    interface Id {
    }

    abstract static class Q<T extends Q<T>> extends Query<T> {
        Q(StringBuilder b) {
            super(b);
        }

        @SuppressWarnings("unchecked")
        T f(String field) {
            startField(field);
            return (T) this;
        }

        T a(String field, Consumer<Args> args) {
            T t = f(field);
            if (args != null) {
                Args a = new Args(_queryBuilder);
                args.accept(a);
                Arguments.end(a);
            }
            return t;
        }

        <S extends Q<S>> T o(String field, Consumer<Args> args, Function<StringBuilder, S> sub, Consumer<S> def) {
            T t = a(field, args);
            _queryBuilder.append('{');
            S s = sub.apply(_queryBuilder);
            if (s instanceof Id) s.f("id");
            def.accept(s);
            _queryBuilder.append('}');
            return t;
        }

        @SuppressWarnings("unchecked")
        <S extends Q<S>> T on(String type, Function<StringBuilder, S> sub, Consumer<S> def) {
            startInlineFragment(type); // fragments of Node get no extra "id": NodeQuery already selected it
            def.accept(sub.apply(_queryBuilder));
            _queryBuilder.append('}');
            return (T) this;
        }

        @Override
        public String toString() {
            return _queryBuilder.toString();
        }
    }

    static <N extends Q<N>> Function<StringBuilder, ConnectionQuery<EdgeQuery<N>>> conn(Function<StringBuilder, N> node) {
        return b -> new ConnectionQuery<>(b, e -> new EdgeQuery<>(e, node));
    }

    /** Arguments of every field the app passes arguments to; a null value leaves the argument out. */
    public static final class Args extends Arguments {
        private final StringBuilder b;

        Args(StringBuilder b) {
            super(b, true);
            this.b = b;
        }

        Args put(String name, Object value) {
            startArgument(name);
            write(b, value);
            return this;
        }

        private Args opt(String name, Object value) {
            return value == null ? this : put(name, value);
        }

        /**
         * Every field shares this one set of argument setters, whereas the real library gives each
         * field its own argument class. So an argument that a field does not accept compiles here
         * and is only refused by the server.
         */
        public Args first(Integer v) { return opt("first", v); }
        public Args after(String v) { return opt("after", v); }
        public Args sortKey(Enum<?> v) { return opt("sortKey", v); }
        public Args reverse(Boolean v) { return opt("reverse", v); }
        public Args query(String v) { return opt("query", v); }
        public Args maxWidth(Integer v) { return opt("maxWidth", v); }
        public Args maxHeight(Integer v) { return opt("maxHeight", v); }
        public Args scale(Integer v) { return opt("scale", v); }
    }

    public static final class QueryRootQuery extends Q<QueryRootQuery> {
        QueryRootQuery(StringBuilder b) { super(b); }
        public QueryRootQuery shop(Consumer<ShopQuery> d) { return o("shop", null, ShopQuery::new, d); }
        public QueryRootQuery collections(Consumer<Args> a, Consumer<ConnectionQuery<EdgeQuery<CollectionQuery>>> d) { return o("collections", a, conn(CollectionQuery::new), d); }
        public QueryRootQuery node(ID id, Consumer<NodeQuery> d) { return o("node", a -> a.put("id", id), NodeQuery::new, d); }
        public QueryRootQuery nodes(List<ID> ids, Consumer<NodeQuery> d) { return o("nodes", a -> a.put("ids", ids), NodeQuery::new, d); }
        public QueryRootQuery customer(String customerAccessToken, Consumer<CustomerQuery> d) { return o("customer", a -> a.put("customerAccessToken", customerAccessToken), CustomerQuery::new, d); }
        public QueryRootQuery productRecommendations(ID productId, Consumer<ProductQuery> d) { return o("productRecommendations", a -> a.put("productId", productId), ProductQuery::new, d); }
    }

    public static final class NodeQuery extends Q<NodeQuery> {
        NodeQuery(StringBuilder b) { super(b); f("__typename").f("id"); }
        public NodeQuery onCollection(Consumer<CollectionQuery> d) { return on("Collection", CollectionQuery::new, d); }
        public NodeQuery onProduct(Consumer<ProductQuery> d) { return on("Product", ProductQuery::new, d); }
        public NodeQuery onProductVariant(Consumer<ProductVariantQuery> d) { return on("ProductVariant", ProductVariantQuery::new, d); }
    }

    public static final class ConnectionQuery<E extends Q<E>> extends Q<ConnectionQuery<E>> {
        private final Function<StringBuilder, E> edge;
        ConnectionQuery(StringBuilder b, Function<StringBuilder, E> edge) { super(b); this.edge = edge; }
        public ConnectionQuery<E> pageInfo(Consumer<PageInfoQuery> d) { return o("pageInfo", null, PageInfoQuery::new, d); }
        public ConnectionQuery<E> edges(Consumer<E> d) { return o("edges", null, edge, d); }
    }

    public static final class EdgeQuery<N extends Q<N>> extends Q<EdgeQuery<N>> {
        private final Function<StringBuilder, N> node;
        EdgeQuery(StringBuilder b, Function<StringBuilder, N> node) { super(b); this.node = node; }
        public EdgeQuery<N> cursor() { return f("cursor"); }
        public EdgeQuery<N> node(Consumer<N> d) { return o("node", null, node, d); }
    }

    public static final class PageInfoQuery extends Q<PageInfoQuery> {
        PageInfoQuery(StringBuilder b) { super(b); }
        public PageInfoQuery hasNextPage() { return f("hasNextPage"); }
    }

    public static final class ShopQuery extends Q<ShopQuery> {
        ShopQuery(StringBuilder b) { super(b); }
        public ShopQuery name() { return f("name"); }
        public ShopQuery description() { return f("description"); }
        public ShopQuery paymentSettings(Consumer<PaymentSettingsQuery> d) { return o("paymentSettings", null, PaymentSettingsQuery::new, d); }
        public ShopQuery privacyPolicy(Consumer<ShopPolicyQuery> d) { return o("privacyPolicy", null, ShopPolicyQuery::new, d); }
        public ShopQuery termsOfService(Consumer<ShopPolicyQuery> d) { return o("termsOfService", null, ShopPolicyQuery::new, d); }
        public ShopQuery products(Consumer<Args> a, Consumer<ConnectionQuery<EdgeQuery<ProductQuery>>> d) { return o("products", a, conn(ProductQuery::new), d); }
    }

    public static final class PaymentSettingsQuery extends Q<PaymentSettingsQuery> {
        PaymentSettingsQuery(StringBuilder b) { super(b); }
        public PaymentSettingsQuery countryCode() { return f("countryCode"); }
        public PaymentSettingsQuery currencyCode() { return f("currencyCode"); }
        public PaymentSettingsQuery acceptedCardBrands() { return f("acceptedCardBrands"); }
    }

    public static final class ShopPolicyQuery extends Q<ShopPolicyQuery> {
        ShopPolicyQuery(StringBuilder b) { super(b); }
        public ShopPolicyQuery url() { return f("url"); }
    }

    public static final class CollectionQuery extends Q<CollectionQuery> implements Id {
        CollectionQuery(StringBuilder b) { super(b); }
        public CollectionQuery title() { return f("title"); }
        public CollectionQuery handle() { return f("handle"); }
        public CollectionQuery image(Consumer<ImageQuery> d) { return o("image", null, ImageQuery::new, d); }
        public CollectionQuery products(Consumer<Args> a, Consumer<ConnectionQuery<EdgeQuery<ProductQuery>>> d) { return o("products", a, conn(ProductQuery::new), d); }
    }

    public static final class ImageQuery extends Q<ImageQuery> {
        ImageQuery(StringBuilder b) { super(b); }
        public ImageQuery transformedSrc() { return f("transformedSrc"); }
        public ImageQuery transformedSrc(Consumer<Args> a) { return a("transformedSrc", a); }
    }

    public static final class ProductQuery extends Q<ProductQuery> implements Id {
        ProductQuery(StringBuilder b) { super(b); }
        public ProductQuery title() { return f("title"); }
        public ProductQuery descriptionHtml() { return f("descriptionHtml"); }
        public ProductQuery onlineStoreUrl() { return f("onlineStoreUrl"); }
        public ProductQuery vendor() { return f("vendor"); }
        public ProductQuery productType() { return f("productType"); }
        public ProductQuery publishedAt() { return f("publishedAt"); }
        public ProductQuery updatedAt() { return f("updatedAt"); }
        public ProductQuery availableForSale() { return f("availableForSale"); }
        public ProductQuery tags() { return f("tags"); }
        public ProductQuery images(Consumer<Args> a, Consumer<ConnectionQuery<EdgeQuery<ImageQuery>>> d) { return o("images", a, conn(ImageQuery::new), d); }
        public ProductQuery variants(Consumer<Args> a, Consumer<ConnectionQuery<EdgeQuery<ProductVariantQuery>>> d) { return o("variants", a, conn(ProductVariantQuery::new), d); }
    }

    public static final class ProductVariantQuery extends Q<ProductVariantQuery> implements Id {
        ProductVariantQuery(StringBuilder b) { super(b); }
        public ProductVariantQuery title() { return f("title"); }
        public ProductVariantQuery price() { return f("price"); }
        public ProductVariantQuery compareAtPrice() { return f("compareAtPrice"); }
        public ProductVariantQuery sku() { return f("sku"); }
        public ProductVariantQuery weight() { return f("weight"); }
        public ProductVariantQuery weightUnit() { return f("weightUnit"); }
        public ProductVariantQuery availableForSale() { return f("availableForSale"); }
        public ProductVariantQuery selectedOptions(Consumer<SelectedOptionQuery> d) { return o("selectedOptions", null, SelectedOptionQuery::new, d); }
        public ProductVariantQuery image(Consumer<ImageQuery> d) { return o("image", null, ImageQuery::new, d); }
        public ProductVariantQuery product(Consumer<ProductQuery> d) { return o("product", null, ProductQuery::new, d); }
    }

    public static final class SelectedOptionQuery extends Q<SelectedOptionQuery> {
        SelectedOptionQuery(StringBuilder b) { super(b); }
        public SelectedOptionQuery name() { return f("name"); }
        public SelectedOptionQuery value() { return f("value"); }
    }

    public static final class CustomerQuery extends Q<CustomerQuery> {
        CustomerQuery(StringBuilder b) { super(b); }
        public CustomerQuery id() { return f("id"); }
        public CustomerQuery firstName() { return f("firstName"); }
        public CustomerQuery lastName() { return f("lastName"); }
        public CustomerQuery email() { return f("email"); }
        public CustomerQuery acceptsMarketing() { return f("acceptsMarketing"); }
        public CustomerQuery displayName() { return f("displayName"); }
        public CustomerQuery phone() { return f("phone"); }
        public CustomerQuery defaultAddress(Consumer<MailingAddressQuery> d) { return o("defaultAddress", null, MailingAddressQuery::new, d); }
        public CustomerQuery addresses(Consumer<Args> a, Consumer<ConnectionQuery<EdgeQuery<MailingAddressQuery>>> d) { return o("addresses", a, conn(MailingAddressQuery::new), d); }
        public CustomerQuery orders(Consumer<Args> a, Consumer<ConnectionQuery<EdgeQuery<OrderQuery>>> d) { return o("orders", a, conn(OrderQuery::new), d); }
    }

    public static final class MailingAddressQuery extends Q<MailingAddressQuery> implements Id {
        MailingAddressQuery(StringBuilder b) { super(b); }
        public MailingAddressQuery firstName() { return f("firstName"); }
        public MailingAddressQuery lastName() { return f("lastName"); }
        public MailingAddressQuery address1() { return f("address1"); }
        public MailingAddressQuery address2() { return f("address2"); }
        public MailingAddressQuery phone() { return f("phone"); }
        public MailingAddressQuery company() { return f("company"); }
        public MailingAddressQuery city() { return f("city"); }
        public MailingAddressQuery country() { return f("country"); }
        public MailingAddressQuery province() { return f("province"); }
        public MailingAddressQuery zip() { return f("zip"); }
        public MailingAddressQuery formattedArea() { return f("formattedArea"); }
    }

    public static final class OrderQuery extends Q<OrderQuery> implements Id {
        OrderQuery(StringBuilder b) { super(b); }
        public OrderQuery currencyCode() { return f("currencyCode"); }
        public OrderQuery customerLocale() { return f("customerLocale"); }
        public OrderQuery customerUrl() { return f("customerUrl"); }
        public OrderQuery phone() { return f("phone"); }
        public OrderQuery orderNumber() { return f("orderNumber"); }
        public OrderQuery processedAt() { return f("processedAt"); }
        public OrderQuery subtotalPrice() { return f("subtotalPrice"); }
        public OrderQuery totalPrice() { return f("totalPrice"); }
        public OrderQuery statusUrl() { return f("statusUrl"); }
        public OrderQuery totalShippingPrice() { return f("totalShippingPrice"); }
        public OrderQuery totalRefunded() { return f("totalRefunded"); }
        public OrderQuery totalTax() { return f("totalTax"); }
        public OrderQuery lineItems(Consumer<Args> a, Consumer<ConnectionQuery<EdgeQuery<LineItemQuery>>> d) { return o("lineItems", a, conn(LineItemQuery::new), d); }
        public OrderQuery shippingAddress(Consumer<MailingAddressQuery> d) { return o("shippingAddress", null, MailingAddressQuery::new, d); }
    }

    /** Order and checkout line items. */
    public static final class LineItemQuery extends Q<LineItemQuery> {
        LineItemQuery(StringBuilder b) { super(b); }
        public LineItemQuery quantity() { return f("quantity"); }
        public LineItemQuery title() { return f("title"); }
        public LineItemQuery variant(Consumer<ProductVariantQuery> d) { return o("variant", null, ProductVariantQuery::new, d); }
    }

    public static final class MutationQuery extends Q<MutationQuery> {
        MutationQuery(StringBuilder b) { super(b); }

        private MutationQuery m(String field, Consumer<Args> args, Consumer<PayloadQuery> d) { return o(field, args, PayloadQuery::new, d); }

        public MutationQuery customerAccessTokenCreate(CustomerAccessTokenCreateInput input, Consumer<PayloadQuery> d) { return m("customerAccessTokenCreate", a -> a.put("input", input), d); }
        public MutationQuery customerCreate(CustomerCreateInput input, Consumer<PayloadQuery> d) { return m("customerCreate", a -> a.put("input", input), d); }
        public MutationQuery customerAddressCreate(String customerAccessToken, MailingAddressInput address, Consumer<PayloadQuery> d) { return m("customerAddressCreate", a -> a.put("customerAccessToken", customerAccessToken).put("address", address), d); }
        public MutationQuery customerRecover(String email, Consumer<PayloadQuery> d) { return m("customerRecover", a -> a.put("email", email), d); }
        public MutationQuery customerUpdate(String customerAccessToken, CustomerUpdateInput customer, Consumer<PayloadQuery> d) { return m("customerUpdate", a -> a.put("customerAccessToken", customerAccessToken).put("customer", customer), d); }
        public MutationQuery customerDefaultAddressUpdate(String customerAccessToken, ID addressId, Consumer<PayloadQuery> d) { return m("customerDefaultAddressUpdate", a -> a.put("customerAccessToken", customerAccessToken).put("addressId", addressId), d); }
        public MutationQuery customerAddressUpdate(String customerAccessToken, ID id, MailingAddressInput address, Consumer<PayloadQuery> d) { return m("customerAddressUpdate", a -> a.put("customerAccessToken", customerAccessToken).put("id", id).put("address", address), d); }
        public MutationQuery checkoutCreate(CheckoutCreateInput input, Consumer<PayloadQuery> d) { return m("checkoutCreate", a -> a.put("input", input), d); }
        public MutationQuery checkoutEmailUpdate(ID checkoutId, String email, Consumer<PayloadQuery> d) { return m("checkoutEmailUpdate", a -> a.put("checkoutId", checkoutId).put("email", email), d); }
        public MutationQuery checkoutShippingAddressUpdate(MailingAddressInput shippingAddress, ID checkoutId, Consumer<PayloadQuery> d) { return m("checkoutShippingAddressUpdate", a -> a.put("shippingAddress", shippingAddress).put("checkoutId", checkoutId), d); }
        public MutationQuery checkoutCompleteWithCreditCard(ID checkoutId, CreditCardPaymentInput payment, Consumer<PayloadQuery> d) { return m("checkoutCompleteWithCreditCard", a -> a.put("checkoutId", checkoutId).put("payment", payment), d); }
        public MutationQuery checkoutCompleteWithTokenizedPayment(ID checkoutId, TokenizedPaymentInput payment, Consumer<PayloadQuery> d) { return m("checkoutCompleteWithTokenizedPayment", a -> a.put("checkoutId", checkoutId).put("payment", payment), d); }
    }

    /** The payload of every mutation the app sends. */
    public static final class PayloadQuery extends Q<PayloadQuery> {
        PayloadQuery(StringBuilder b) { super(b); }
        public PayloadQuery customerAccessToken(Consumer<CustomerAccessTokenQuery> d) { return o("customerAccessToken", null, CustomerAccessTokenQuery::new, d); }
        public PayloadQuery customer(Consumer<CustomerQuery> d) { return o("customer", null, CustomerQuery::new, d); }
        public PayloadQuery customerAddress(Consumer<MailingAddressQuery> d) { return o("customerAddress", null, MailingAddressQuery::new, d); }
        public PayloadQuery checkout(Consumer<CheckoutQuery> d) { return o("checkout", null, CheckoutQuery::new, d); }
        public PayloadQuery payment(Consumer<PaymentQuery> d) { return o("payment", null, PaymentQuery::new, d); }
        public PayloadQuery userErrors(Consumer<UserErrorQuery> d) { return o("userErrors", null, UserErrorQuery::new, d); }
    }

    public static final class CustomerAccessTokenQuery extends Q<CustomerAccessTokenQuery> {
        CustomerAccessTokenQuery(StringBuilder b) { super(b); }
        public CustomerAccessTokenQuery accessToken() { return f("accessToken"); }
        public CustomerAccessTokenQuery expiresAt() { return f("expiresAt"); }
    }

    public static final class UserErrorQuery extends Q<UserErrorQuery> {
        UserErrorQuery(StringBuilder b) { super(b); }
        public UserErrorQuery field() { return f("field"); }
        public UserErrorQuery message() { return f("message"); }
    }

    public static final class CheckoutQuery extends Q<CheckoutQuery> implements Id {
        CheckoutQuery(StringBuilder b) { super(b); }
        public CheckoutQuery createdAt() { return f("createdAt"); }
        public CheckoutQuery email() { return f("email"); }
        public CheckoutQuery webUrl() { return f("webUrl"); }
        public CheckoutQuery subtotalPrice() { return f("subtotalPrice"); }
        public CheckoutQuery totalTax() { return f("totalTax"); }
        public CheckoutQuery totalPrice() { return f("totalPrice"); }
        public CheckoutQuery ready() { return f("ready"); }
        public CheckoutQuery order(Consumer<OrderQuery> d) { return o("order", null, OrderQuery::new, d); }
        public CheckoutQuery lineItems(Consumer<Args> a, Consumer<ConnectionQuery<EdgeQuery<LineItemQuery>>> d) { return o("lineItems", a, conn(LineItemQuery::new), d); }
        public CheckoutQuery shippingAddress(Consumer<MailingAddressQuery> d) { return o("shippingAddress", null, MailingAddressQuery::new, d); }
    }

    public static final class PaymentQuery extends Q<PaymentQuery> implements Id {
        PaymentQuery(StringBuilder b) { super(b); }
        public PaymentQuery ready() { return f("ready"); }
        public PaymentQuery errorMessage() { return f("errorMessage"); }
    }

    // ---- input objects: set fields are written in the order they were set, null as null ----

    abstract static class In<T extends In<T>> {
        /**
         * Fields are written in the order they were set, while the real input classes write them
         * in a fixed order of their own; GraphQL reads input object fields by name, so the result
         * is the same.
         */
        final Map<String, Object> fields = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        T set(String field, Object value) {
            fields.put(field, value);
            return (T) this;
        }
    }

    public static final class CustomerAccessTokenCreateInput extends In<CustomerAccessTokenCreateInput> {
        public CustomerAccessTokenCreateInput(String email, String password) { set("email", email).set("password", password); }
    }

    public static final class CustomerCreateInput extends In<CustomerCreateInput> {
        public CustomerCreateInput(String email, String password) { set("email", email).set("password", password); }
        public CustomerCreateInput setFirstName(String v) { return set("firstName", v); }
        public CustomerCreateInput setLastName(String v) { return set("lastName", v); }
        public CustomerCreateInput setAcceptsMarketing(Boolean v) { return set("acceptsMarketing", v); }
    }

    public static final class CustomerUpdateInput extends In<CustomerUpdateInput> {
        public CustomerUpdateInput setFirstName(String v) { return set("firstName", v); }
        public CustomerUpdateInput setLastName(String v) { return set("lastName", v); }
        public CustomerUpdateInput setPhone(String v) { return set("phone", v); }
    }

    public static final class MailingAddressInput extends In<MailingAddressInput> {
        public MailingAddressInput setFirstName(String v) { return set("firstName", v); }
        public MailingAddressInput setLastName(String v) { return set("lastName", v); }
        public MailingAddressInput setPhone(String v) { return set("phone", v); }
        public MailingAddressInput setCompany(String v) { return set("company", v); }
        public MailingAddressInput setAddress1(String v) { return set("address1", v); }
        public MailingAddressInput setAddress2(String v) { return set("address2", v); }
        public MailingAddressInput setCity(String v) { return set("city", v); }
        public MailingAddressInput setProvince(String v) { return set("province", v); }
        public MailingAddressInput setCountry(String v) { return set("country", v); }
        public MailingAddressInput setZip(String v) { return set("zip", v); }
    }

    public static final class CheckoutLineItemInput extends In<CheckoutLineItemInput> {
        public CheckoutLineItemInput(int quantity, ID variantId) { set("quantity", quantity).set("variantId", variantId); }
    }

    public static final class CheckoutCreateInput extends In<CheckoutCreateInput> {
        public CheckoutCreateInput setEmail(String v) { return set("email", v); }
        public CheckoutCreateInput setLineItems(List<CheckoutLineItemInput> v) { return set("lineItems", v); }
    }

    public static final class CreditCardPaymentInput extends In<CreditCardPaymentInput> {
        public CreditCardPaymentInput(BigDecimal amount, String idempotencyKey, MailingAddressInput billingAddress, String vaultId) {
            set("amount", amount).set("idempotencyKey", idempotencyKey).set("billingAddress", billingAddress).set("vaultId", vaultId);
        }
    }

    public static final class TokenizedPaymentInput extends In<TokenizedPaymentInput> {
        public TokenizedPaymentInput(BigDecimal amount, String idempotencyKey, MailingAddressInput billingAddress, String type, String paymentData) {
            set("amount", amount).set("idempotencyKey", idempotencyKey).set("billingAddress", billingAddress).set("type", type).set("paymentData", paymentData);
        }
    }

    public enum CollectionSortKeys { TITLE }

    public enum ProductCollectionSortKeys { COLLECTION_DEFAULT, BEST_SELLING, MANUAL, TITLE, CREATED, PRICE }

    public enum ProductSortKeys { RELEVANCE }

    public enum OrderSortKeys { PROCESSED_AT }

    // ---- responses ----

    /**
     * Reads a JSON object into responseData under its response keys (aliases kept, e.g.
     * "title__collection"). Each value is converted to the return type of the getter named after
     * the field; fields without a getter (and __typename) are skipped.
     */
    abstract static class R extends AbstractResponse<R> {
        private static final List<Class<?>> NODES = Arrays.asList(Collection.class, Product.class, ProductVariant.class);

        @Override
        public boolean unwrapsToObject(String key) {
            return false;
        }

        @SuppressWarnings("unchecked")
        <V> V v(String field) {
            return (V) get(field);
        }

        R fill(JsonObject json) throws Exception {
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                String field = getFieldName(e.getKey());
                Method getter;
                try {
                    getter = getClass().getMethod("get" + Character.toUpperCase(field.charAt(0)) + field.substring(1));
                } catch (NoSuchMethodException unread) {
                    // The real generated response classes throw SchemaViolationError on a field
                    // they do not know; here such a field is dropped without notice.
                    continue;
                }
                responseData.put(e.getKey(), read(e.getValue(), getter.getGenericReturnType()));
            }
            return this;
        }

        private Object read(JsonElement j, Type t) throws Exception {
            if (j == null || j.isJsonNull()) return null;
            if (t instanceof TypeVariable) { // Edge<N>.getNode(), Connection<E>.getEdges(): the subclass names the type
                t = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            }
            if (t instanceof ParameterizedType) { // List<X>
                List<Object> list = new ArrayList<>();
                for (JsonElement x : j.getAsJsonArray()) list.add(read(x, ((ParameterizedType) t).getActualTypeArguments()[0]));
                return list;
            }
            Class<?> c = (Class<?>) t;
            if (c == Node.class) {
                JsonElement type = j.getAsJsonObject().get("__typename");
                c = null;
                for (Class<?> n : NODES) if (type != null && n.getSimpleName().equals(type.getAsString())) c = n;
                // An unlisted or missing __typename gives null here, whereas the real library
                // builds an UnknownNode. Only Collection, Product and ProductVariant are
                // recognised, so a node of any other type reads as null.
                if (c == null) return null;
            }
            if (R.class.isAssignableFrom(c)) return ((R) c.getConstructor().newInstance()).fill(j.getAsJsonObject());
            if (c == String.class) return j.getAsString();
            if (c == Boolean.class) return j.getAsBoolean();
            if (c == Integer.class) return j.getAsInt();
            if (c == Double.class) return j.getAsDouble();
            if (c == DateTime.class) return DateTime.parse(j.getAsString());
            return c.getConstructor(String.class).newInstance(j.getAsString()); // ID, BigDecimal, codes
        }
    }

    public interface Node {
        ID getId();
    }

    /** Enum-like codes (currency, country, weight unit) of which the app only uses toString(). */
    public static class Code {
        private final String value;
        public Code(String value) { this.value = value; }
        @Override public String toString() { return value; }
    }

    /**
     * The real CurrencyCode, CountryCode and WeightUnit are enums with named constants. These keep
     * whatever string the server sent, so there are no constants to compare against and no
     * unknown-value case.
     */
    public static final class CurrencyCode extends Code { public CurrencyCode(String v) { super(v); } }
    public static final class CountryCode extends Code { public CountryCode(String v) { super(v); } }
    public static final class WeightUnit extends Code { public WeightUnit(String v) { super(v); } }

    public static class Connection<E> extends R {
        public List<E> getEdges() { return v("edges"); }
        public PageInfo getPageInfo() { return v("pageInfo"); }
    }

    public static class Edge<N> extends R {
        public N getNode() { return v("node"); }
        public String getCursor() { return v("cursor"); }
    }

    public static final class CollectionConnection extends Connection<CollectionEdge> {}
    public static final class CollectionEdge extends Edge<Collection> {}
    public static final class ProductConnection extends Connection<ProductEdge> {}
    public static final class ProductEdge extends Edge<Product> {}
    public static final class ProductVariantConnection extends Connection<ProductVariantEdge> {}
    public static final class ProductVariantEdge extends Edge<ProductVariant> {}
    public static final class ImageConnection extends Connection<ImageEdge> {}
    public static final class ImageEdge extends Edge<Image> {}
    public static final class MailingAddressConnection extends Connection<MailingAddressEdge> {}
    public static final class MailingAddressEdge extends Edge<MailingAddress> {}
    public static final class OrderConnection extends Connection<OrderEdge> {}
    public static final class OrderEdge extends Edge<Order> {}
    public static final class OrderLineItemConnection extends Connection<OrderLineItemEdge> {}
    public static final class OrderLineItemEdge extends Edge<OrderLineItem> {}

    public static final class PageInfo extends R {
        public Boolean getHasNextPage() { return v("hasNextPage"); }
    }

    public static final class QueryRoot extends R {
        public Shop getShop() { return v("shop"); }
        public CollectionConnection getCollections() { return v("collections"); }
        public Node getNode() { return v("node"); }
        public List<Node> getNodes() { return v("nodes"); }
        public Customer getCustomer() { return v("customer"); }
        public List<Product> getProductRecommendations() { return v("productRecommendations"); }
    }

    public static final class Shop extends R {
        public String getName() { return v("name"); }
        public String getDescription() { return v("description"); }
        public PaymentSettings getPaymentSettings() { return v("paymentSettings"); }
        public ShopPolicy getPrivacyPolicy() { return v("privacyPolicy"); }
        public ShopPolicy getTermsOfService() { return v("termsOfService"); }
        public ProductConnection getProducts() { return v("products"); }
    }

    public static final class PaymentSettings extends R {
        public CountryCode getCountryCode() { return v("countryCode"); }
        public CurrencyCode getCurrencyCode() { return v("currencyCode"); }
    }

    public static final class ShopPolicy extends R {
        public String getUrl() { return v("url"); }
    }

    public static final class Image extends R {
        public String getTransformedSrc() { return v("transformedSrc"); }
    }

    public static final class Collection extends R implements Node {
        public ID getId() { return v("id"); }
        public String getTitle() { return v("title"); }
        public Image getImage() { return v("image"); }
        public DateTime getUpdatedAt() { return v("updatedAt"); }
        public ProductConnection getProducts() { return v("products"); }
    }

    public static final class Product extends R implements Node {
        public ID getId() { return v("id"); }
        public String getTitle() { return v("title"); }
        public String getDescriptionHtml() { return v("descriptionHtml"); }
        public String getOnlineStoreUrl() { return v("onlineStoreUrl"); }
        public DateTime getPublishedAt() { return v("publishedAt"); }
        public DateTime getUpdatedAt() { return v("updatedAt"); }
        public Boolean getAvailableForSale() { return v("availableForSale"); }
        public List<String> getTags() { return v("tags"); }
        public ImageConnection getImages() { return v("images"); }
        public ProductVariantConnection getVariants() { return v("variants"); }
    }

    public static final class ProductVariant extends R implements Node {
        public ID getId() { return v("id"); }
        public String getTitle() { return v("title"); }
        public BigDecimal getPrice() { return v("price"); }
        public BigDecimal getCompareAtPrice() { return v("compareAtPrice"); }
        public String getSku() { return v("sku"); }
        public Double getWeight() { return v("weight"); }
        public WeightUnit getWeightUnit() { return v("weightUnit"); }
        public Boolean getAvailableForSale() { return v("availableForSale"); }
        public List<SelectedOption> getSelectedOptions() { return v("selectedOptions"); }
        public Image getImage() { return v("image"); }
        public Product getProduct() { return v("product"); }
    }

    public static final class SelectedOption extends R {
        public String getName() { return v("name"); }
        public String getValue() { return v("value"); }
    }

    public static final class Customer extends R {
        public String getEmail() { return v("email"); }
        public MailingAddress getDefaultAddress() { return v("defaultAddress"); }
        public MailingAddressConnection getAddresses() { return v("addresses"); }
        public OrderConnection getOrders() { return v("orders"); }
    }

    /** Also built by the app itself (Google Pay shipping address) through its setters. */
    public static final class MailingAddress extends R {
        private MailingAddress s(String field, String value) {
            responseData.put(field, value);
            return this;
        }

        public ID getId() { return v("id"); }
        public String getName() { return v("name"); }
        public String getFirstName() { return v("firstName"); }
        public String getLastName() { return v("lastName"); }
        public String getPhone() { return v("phone"); }
        public String getCompany() { return v("company"); }
        public String getAddress1() { return v("address1"); }
        public String getAddress2() { return v("address2"); }
        public String getCity() { return v("city"); }
        public String getProvince() { return v("province"); }
        public String getCountry() { return v("country"); }
        public String getZip() { return v("zip"); }
        public MailingAddress setFirstName(String v) { return s("firstName", v); }
        public MailingAddress setLastName(String v) { return s("lastName", v); }
        public MailingAddress setPhone(String v) { return s("phone", v); }
        public MailingAddress setCompany(String v) { return s("company", v); }
        public MailingAddress setAddress1(String v) { return s("address1", v); }
        public MailingAddress setAddress2(String v) { return s("address2", v); }
        public MailingAddress setCity(String v) { return s("city", v); }
        public MailingAddress setProvince(String v) { return s("province", v); }
        public MailingAddress setCountry(String v) { return s("country", v); }
        public MailingAddress setZip(String v) { return s("zip", v); }
    }

    public static final class Order extends R {
        public ID getId() { return v("id"); }
        public CurrencyCode getCurrencyCode() { return v("currencyCode"); }
        public String getPhone() { return v("phone"); }
        public Integer getOrderNumber() { return v("orderNumber"); }
        public DateTime getProcessedAt() { return v("processedAt"); }
        public BigDecimal getSubtotalPrice() { return v("subtotalPrice"); }
        public BigDecimal getTotalPrice() { return v("totalPrice"); }
        public BigDecimal getTotalShippingPrice() { return v("totalShippingPrice"); }
        public BigDecimal getTotalRefunded() { return v("totalRefunded"); }
        public BigDecimal getTotalTax() { return v("totalTax"); }
        public String getCustomerUrl() { return v("customerUrl"); }
        public String getStatusUrl() { return v("statusUrl"); }
        public MailingAddress getShippingAddress() { return v("shippingAddress"); }
        public OrderLineItemConnection getLineItems() { return v("lineItems"); }
    }

    public static final class OrderLineItem extends R {
        public String getTitle() { return v("title"); }
        public Integer getQuantity() { return v("quantity"); }
        public ProductVariant getVariant() { return v("variant"); }
    }

    public static final class Checkout extends R {
        public ID getId() { return v("id"); }
        public String getEmail() { return v("email"); }
        public String getWebUrl() { return v("webUrl"); }
        public BigDecimal getTotalPrice() { return v("totalPrice"); }
        public MailingAddress getShippingAddress() { return v("shippingAddress"); }
    }

    public static final class Payment extends R {
        public String getErrorMessage() { return v("errorMessage"); }
    }

    public static final class CustomerAccessToken extends R {
        public String getAccessToken() { return v("accessToken"); }
        public DateTime getExpiresAt() { return v("expiresAt"); }
    }

    public static final class UserError extends R {
        public String getMessage() { return v("message"); }
    }

    public static final class Mutation extends R {
        public CustomerAccessTokenCreatePayload getCustomerAccessTokenCreate() { return v("customerAccessTokenCreate"); }
        public CustomerCreatePayload getCustomerCreate() { return v("customerCreate"); }
        public CustomerRecoverPayload getCustomerRecover() { return v("customerRecover"); }
        public CustomerAddressCreatePayload getCustomerAddressCreate() { return v("customerAddressCreate"); }
        public CustomerAddressUpdatePayload getCustomerAddressUpdate() { return v("customerAddressUpdate"); }
        public CustomerDefaultAddressUpdatePayload getCustomerDefaultAddressUpdate() { return v("customerDefaultAddressUpdate"); }
        public CheckoutCreatePayload getCheckoutCreate() { return v("checkoutCreate"); }
        public CheckoutEmailUpdatePayload getCheckoutEmailUpdate() { return v("checkoutEmailUpdate"); }
        public CheckoutShippingAddressUpdatePayload getCheckoutShippingAddressUpdate() { return v("checkoutShippingAddressUpdate"); }
        public CheckoutCompleteWithCreditCardPayload getCheckoutCompleteWithCreditCard() { return v("checkoutCompleteWithCreditCard"); }
        public CheckoutCompleteWithTokenizedPaymentPayload getCheckoutCompleteWithTokenizedPayment() { return v("checkoutCompleteWithTokenizedPayment"); }
    }

    public static class Payload extends R {
        public List<UserError> getUserErrors() { return v("userErrors"); }
    }

    public static final class CustomerAccessTokenCreatePayload extends Payload {
        public CustomerAccessToken getCustomerAccessToken() { return v("customerAccessToken"); }
    }

    public static final class CustomerCreatePayload extends Payload {}
    public static final class CustomerRecoverPayload extends Payload {}

    public static final class CustomerAddressCreatePayload extends Payload {
        public MailingAddress getCustomerAddress() { return v("customerAddress"); }
    }

    public static final class CustomerAddressUpdatePayload extends Payload {
        public MailingAddress getCustomerAddress() { return v("customerAddress"); }
    }

    public static final class CustomerDefaultAddressUpdatePayload extends Payload {
        public Customer getCustomer() { return v("customer"); }
    }

    public static class CheckoutPayload extends Payload {
        public Checkout getCheckout() { return v("checkout"); }
    }

    public static final class CheckoutCreatePayload extends CheckoutPayload {}
    public static final class CheckoutEmailUpdatePayload extends CheckoutPayload {}
    public static final class CheckoutShippingAddressUpdatePayload extends CheckoutPayload {}

    public static final class CheckoutCompleteWithCreditCardPayload extends Payload {
        public Payment getPayment() { return v("payment"); }
    }

    public static final class CheckoutCompleteWithTokenizedPaymentPayload extends Payload {
        public Payment getPayment() { return v("payment"); }
    }
}
