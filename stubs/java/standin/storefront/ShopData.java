// A stand-in for the Storefront API server, for local runs and tests: the shop's in-memory state.
// Loaded from shop.json (products expanded from their templates); mutations change it in place.
// Every object is a map whose "__t" key names its GraphQL type; keys starting with "_" are internal.
package standin.storefront;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;

final class ShopData {
    /** A request the API rejects as a whole (reported in "errors"). */
    static final class Failure extends RuntimeException {
        Failure(String message) { super(message); }
    }

    static final String GID = "gid://shopify/";
    static final String IMAGE_BASE = "http://localhost/";
    static final List<String> ADDRESS_FIELDS = List.of("firstName", "lastName", "company", "address1",
            "address2", "city", "province", "country", "zip", "phone");
    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, Object> shop;
    final List<Map<String, Object>> collections = new ArrayList<>();
    final List<Map<String, Object>> products = new ArrayList<>();
    final List<Map<String, Object>> customers = new ArrayList<>();
    /** Objects reachable through node/nodes: collections, products, variants and checkouts. */
    final Map<String, Map<String, Object>> nodes = new HashMap<>();
    final Map<String, Map<String, Object>> accessTokens = new HashMap<>();
    final Map<String, Map<String, Object>> checkouts = new HashMap<>();
    final Map<String, Map<String, Object>> orders = new HashMap<>();
    final List<String> recoveryEmails = new ArrayList<>();
    private int nextId = 9001;
    private int nextOrderNumber = 1001;

    @SuppressWarnings("unchecked")
    ShopData(String json) {
        Map<String, Object> root = new Gson().fromJson(json, Map.class);
        Map<String, Object> s = get(root, "shop");
        shop = obj("Shop", "name", s.get("name"), "description", s.get("description"),
                "paymentSettings", obj("PaymentSettings", "countryCode", s.get("countryCode"),
                        "currencyCode", s.get("currencyCode"), "acceptedCardBrands", s.get("acceptedCardBrands")),
                "privacyPolicy", policy(get(s, "privacyPolicy")), "termsOfService", policy(get(s, "termsOfService")));
        Map<String, Object> templates = get(root, "templates");
        Map<Integer, Map<String, Object>> byNumber = new HashMap<>();
        for (Map<String, Object> raw : this.<List<Map<String, Object>>>get(root, "products")) {
            Map<String, Object> p = new HashMap<>(get(templates, (String) raw.get("tpl")));
            p.putAll(raw);
            Map<String, Object> product = product(p);
            products.add(product);
            byNumber.put((Integer) product.get("_n"), product);
        }
        for (Map<String, Object> c : this.<List<Map<String, Object>>>get(root, "collections")) {
            String handle = (String) c.get("handle"), desc = (String) c.get("desc");
            List<Map<String, Object>> members = new ArrayList<>();
            for (Object n : (List<Object>) c.get("products")) members.add(byNumber.get(((Number) n).intValue()));
            Map<String, Object> col = obj("Collection", "id", c.get("id"), "handle", handle, "title", c.get("title"),
                    "description", desc, "descriptionHtml", "<p>" + desc + "</p>", "updatedAt", day(c.get("updated")),
                    "image", image(GID + "CollectionImage/" + handle, (String) c.get("title"), handle), "_products", members);
            collections.add(col);
            nodes.put((String) col.get("id"), col);
        }
        for (Map<String, Object> c : this.<List<Map<String, Object>>>get(root, "customers")) {
            Map<String, Object> cust = obj("Customer", "id", c.get("id"), "email", c.get("email"),
                    "firstName", c.get("firstName"), "lastName", c.get("lastName"), "phone", c.get("phone"),
                    "acceptsMarketing", c.get("acceptsMarketing"), "createdAt", day(c.get("created")),
                    "_password", c.get("password"), "_default", c.get("defaultAddress"),
                    "_addresses", new ArrayList<Map<String, Object>>(), "_orders", new ArrayList<Map<String, Object>>());
            for (Map<String, Object> a : this.<List<Map<String, Object>>>get(c, "addresses")) {
                addresses(cust).add(address((String) a.get("id"), a));
            }
            for (Map<String, Object> o : this.<List<Map<String, Object>>>get(c, "orders")) {
                List<Map<String, Object>> lines = new ArrayList<>();
                for (List<Object> l : (List<List<Object>>) o.get("lines")) {
                    lines.add(lineItem("OrderLineItem", nodes.get((String) l.get(0)), ((Number) l.get(1)).intValue()));
                }
                Map<String, Object> ship = findAddress(cust, (String) o.get("shippingAddress"));
                int number = ((Number) o.get("orderNumber")).intValue();
                nextOrderNumber = Math.max(nextOrderNumber, number + 1);
                Map<String, Object> order = order((String) o.get("id"), number, (String) o.get("token"),
                        (String) o.get("processedAt"), (String) cust.get("email"), ship == null ? null : address(newId("MailingAddress"), ship),
                        lines, money(o.get("subtotalPrice")), money(o.get("totalShippingPrice")), money(o.get("totalTax")),
                        money(o.get("totalRefunded")), money(o.get("totalPrice")));
                orders(cust).add(order);
            }
            customers.add(cust);
        }
    }

    // ---- expansion of the example data ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> product(Map<String, Object> p) {
        int n = ((Number) p.get("n")).intValue();
        String title = (String) p.get("title"), handle = slug(title), desc = (String) p.get("desc");
        String created = day(p.get("created")), updated = day(p.getOrDefault("updated", p.get("created")));
        Map<String, Object> product = obj("Product", "id", GID + "Product/" + n, "handle", handle, "title", title,
                "description", desc, "descriptionHtml", "<p>" + desc + "</p>", "vendor", p.get("vendor"),
                "productType", p.get("productType"), "tags", p.get("tags"), "createdAt", created, "publishedAt", created,
                "updatedAt", updated, "onlineStoreUrl", "/products/" + handle, "_n", n,
                "_sales", ((Number) p.get("sales")).intValue());
        List<String> names = p.containsKey("images") ? (List<String>) p.get("images") : List.of(handle);
        List<Map<String, Object>> images = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            images.add(image(GID + "ProductImage/" + n + String.format("%02d", i + 1), title, names.get(i)));
        }
        List<List<Object>> opts = (List<List<Object>>) p.get("options");
        List<Map<String, Object>> options = new ArrayList<>();
        List<List<String>> combos = new ArrayList<>(List.of(List.of()));
        int colorIndex = -1;
        for (int j = 0; j < opts.size(); j++) {
            String name = (String) opts.get(j).get(0);
            List<String> values = (List<String>) opts.get(j).get(1);
            if (name.equals("Color")) colorIndex = j;
            options.add(obj("ProductOption", "id", GID + "ProductOption/" + n + j, "name", name, "values", values));
            List<List<String>> next = new ArrayList<>();
            for (List<String> c : combos) {
                for (String v : values) {
                    List<String> longer = new ArrayList<>(c);
                    longer.add(v);
                    next.add(longer);
                }
            }
            combos = next;
        }
        Object soldOut = p.get("soldOut");
        Map<String, Object> prices = p.containsKey("prices") ? (Map<String, Object>) p.get("prices") : Map.of();
        List<Map<String, Object>> variants = new ArrayList<>();
        BigDecimal lowest = null;
        boolean anyAvailable = false;
        for (int k = 0; k < combos.size(); k++) {
            List<String> combo = combos.get(k);
            String vt = String.join(" / ", combo);
            BigDecimal price = money(prices.getOrDefault(vt, p.get("price")));
            boolean available = !(Boolean.TRUE.equals(soldOut) || (soldOut instanceof List && ((List<?>) soldOut).contains(vt)));
            List<Map<String, Object>> selected = new ArrayList<>();
            for (int j = 0; j < combo.size(); j++) {
                selected.add(obj("SelectedOption", "name", options.get(j).get("name"), "value", combo.get(j)));
            }
            int imageIndex = 0;
            if (colorIndex >= 0) {
                int ci = ((List<?>) options.get(colorIndex).get("values")).indexOf(combo.get(colorIndex));
                if (ci < images.size()) imageIndex = ci;
            }
            String sku = vt.equals("Default Title") ? handle : handle + "-" + String.join("-", combo);
            Map<String, Object> variant = obj("ProductVariant", "id", GID + "ProductVariant/" + n + String.format("%02d", k + 1),
                    "title", vt, "price", price, "compareAtPrice", money(p.get("compareAtPrice")), "sku", sku.toUpperCase(),
                    "weight", p.get("weight"), "weightUnit", p.get("weightUnit"), "availableForSale", available,
                    "selectedOptions", selected, "image", images.get(imageIndex), "product", product);
            variants.add(variant);
            nodes.put((String) variant.get("id"), variant);
            lowest = lowest == null || price.compareTo(lowest) < 0 ? price : lowest;
            anyAvailable |= available;
        }
        product.put("availableForSale", anyAvailable);
        product.put("options", options);
        product.put("_images", images);
        product.put("_variants", variants);
        product.put("_price", lowest);
        nodes.put((String) product.get("id"), product);
        return product;
    }

    private static Map<String, Object> policy(Map<String, Object> p) {
        return obj("ShopPolicy", "id", p.get("id"), "title", p.get("title"), "handle", p.get("handle"),
                "body", p.get("body"), "url", "/policies/" + p.get("handle"));
    }

    private static Map<String, Object> image(String id, String alt, String name) {
        return obj("Image", "id", id, "altText", alt, "originalSrc", IMAGE_BASE + name + ".png");
    }

    private Map<String, Object> lineItem(String type, Map<String, Object> variant, int quantity) {
        Map<String, Object> product = get(variant, "product");
        return obj(type, "id", newId(type), "title", product.get("title"), "quantity", quantity, "variant", variant);
    }

    private Map<String, Object> order(String id, int number, String token, String processedAt, String email,
                                      Map<String, Object> ship, List<Map<String, Object>> lines, BigDecimal subtotal,
                                      BigDecimal shipping, BigDecimal tax, BigDecimal refunded, BigDecimal total) {
        Map<String, Object> order = obj("Order", "id", id, "name", "#" + number, "orderNumber", number,
                "processedAt", processedAt, "currencyCode", ((Map<?, ?>) shop.get("paymentSettings")).get("currencyCode"),
                "customerLocale", "en", "email", email, "phone", ship == null ? null : ship.get("phone"),
                "statusUrl", "/orders/" + token, "customerUrl", "/account/orders/" + token,
                "subtotalPrice", subtotal, "totalShippingPrice", shipping, "totalTax", tax, "totalRefunded", refunded,
                "totalPrice", total, "shippingAddress", ship, "_lines", lines, "_token", token);
        orders.put(token, order);
        return order;
    }

    // ---- small helpers ----

    static Map<String, Object> obj(String type, Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("__t", type);
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Map<String, Object> m, String key) {
        return (T) m.get(key);
    }

    static List<Map<String, Object>> addresses(Map<String, Object> customer) { return get(customer, "_addresses"); }

    static List<Map<String, Object>> orders(Map<String, Object> customer) { return get(customer, "_orders"); }

    static String day(Object d) {
        String s = (String) d;
        return s.length() == 10 ? s + "T09:00:00Z" : s;
    }

    static BigDecimal money(Object o) {
        return o == null ? null : new BigDecimal(o.toString()).setScale(2, RoundingMode.HALF_UP);
    }

    static String slug(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    static String now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(); }

    static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    String newId(String type) { return GID + type + "/" + nextId++; }

    static Map<String, Object> userError(String message, String... field) {
        return obj("UserError", "field", field.length == 0 ? null : List.of(field), "message", message);
    }

    static Map<String, Object> payload(String key, Object value, List<Map<String, Object>> errors) {
        Map<String, Object> m = obj("Payload", "userErrors", errors);
        if (key != null) m.put(key, value);
        return m;
    }

    static Map<String, Object> address(String id, Map<String, Object> in) {
        Map<String, Object> a = obj("MailingAddress", "id", id);
        for (String f : ADDRESS_FIELDS) a.put(f, in.get(f));
        return a;
    }

    static Map<String, Object> findAddress(Map<String, Object> customer, String id) {
        for (Map<String, Object> a : addresses(customer)) if (a.get("id").equals(id)) return a;
        return null;
    }

    Map<String, Object> customerByToken(String token) {
        Map<String, Object> t = token == null ? null : accessTokens.get(token);
        if (t == null || Instant.parse((String) t.get("expiresAt")).isBefore(Instant.now())) return null;
        return get(t, "_customer");
    }

    Map<String, Object> customerByEmail(String email) {
        for (Map<String, Object> c : customers) if (email != null && email.equalsIgnoreCase((String) c.get("email"))) return c;
        return null;
    }

    static boolean validEmail(String email) { return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    // ---- searching and sorting ----

    /** Products matching a search query: every term must match; "field:value" and "-term" are understood. */
    List<Map<String, Object>> search(List<Map<String, Object>> in, String query) {
        if (query == null || query.isBlank()) return in;
        List<String> terms = new ArrayList<>();
        for (String t : query.toLowerCase(Locale.ROOT).split("\\s+")) {
            t = t.replace("\"", "").replace("'", "").replaceAll("\\*$", "");
            if (!t.isEmpty() && !t.equals("and") && !t.equals("or")) terms.add(t);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        Map<Map<String, Object>, Integer> score = new HashMap<>();
        for (Map<String, Object> p : in) {
            int s = 0;
            boolean all = true;
            for (String t : terms) {
                boolean negate = t.startsWith("-") && t.length() > 1;
                int m = termScore(p, negate ? t.substring(1) : t);
                if (negate ? m > 0 : m == 0) { all = false; break; }
                s += m;
            }
            if (all) { out.add(p); score.put(p, s); }
        }
        out.sort(Comparator.comparing(p -> -score.get(p)));
        return out;
    }

    private static int termScore(Map<String, Object> p, String term) {
        String title = ((String) p.get("title")).toLowerCase(Locale.ROOT);
        String vendor = ((String) p.get("vendor")).toLowerCase(Locale.ROOT);
        String type = ((String) p.get("productType")).toLowerCase(Locale.ROOT);
        List<String> tags = get(p, "tags");
        int colon = term.indexOf(':');
        if (colon > 0) {
            String field = term.substring(0, colon), value = term.substring(colon + 1);
            switch (field) {
                case "title": return title.contains(value) ? 2 : 0;
                case "vendor": return vendor.contains(value) ? 1 : 0;
                case "product_type": return type.contains(value) ? 1 : 0;
                case "tag": return tags.stream().anyMatch(t -> t.equalsIgnoreCase(value)) ? 1 : 0;
                case "available_for_sale": return String.valueOf(p.get("availableForSale")).equals(value) ? 1 : 0;
                default: return 0;
            }
        }
        if (title.contains(term)) return 2;
        return vendor.contains(term) || type.contains(term)
                || tags.stream().anyMatch(t -> t.toLowerCase(Locale.ROOT).contains(term)) ? 1 : 0;
    }

    /** Sorts products by a ProductSortKeys / ProductCollectionSortKeys value; list order for the others. */
    static List<Map<String, Object>> sortProducts(List<Map<String, Object>> in, String key) {
        List<Map<String, Object>> out = new ArrayList<>(in);
        Comparator<Map<String, Object>> c;
        switch (key == null ? "" : key) {
            case "TITLE": c = Comparator.comparing(p -> ((String) p.get("title")).toLowerCase(Locale.ROOT)); break;
            case "PRICE": c = Comparator.comparing(p -> (BigDecimal) p.get("_price")); break;
            case "BEST_SELLING": c = Comparator.comparing(p -> -(Integer) p.get("_sales")); break;
            case "CREATED": case "CREATED_AT": c = Comparator.comparing(p -> (String) p.get("createdAt")); break;
            case "UPDATED_AT": c = Comparator.comparing(p -> (String) p.get("updatedAt")); break;
            case "VENDOR": c = Comparator.comparing(p -> (String) p.get("vendor")); break;
            case "PRODUCT_TYPE": c = Comparator.comparing(p -> (String) p.get("productType")); break;
            case "ID": c = Comparator.comparing(p -> (Integer) p.get("_n")); break;
            default: return out; // COLLECTION_DEFAULT, MANUAL, RELEVANCE: the order given
        }
        out.sort(c.thenComparing(p -> (Integer) p.get("_n")));
        return out;
    }

    /** A few other products from the product's collections, best sellers first; null for an unknown product. */
    List<Map<String, Object>> recommendations(String productId) {
        Map<String, Object> product = nodes.get(productId);
        if (product == null || !"Product".equals(product.get("__t"))) return null;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : collections) {
            List<Map<String, Object>> members = get(c, "_products");
            if (!members.contains(product)) continue;
            for (Map<String, Object> p : sortProducts(members, "BEST_SELLING")) {
                if (p != product && !out.contains(p) && out.size() < 4) out.add(p);
            }
        }
        return out;
    }

    // ---- customer mutations ----

    Map<String, Object> accessTokenCreate(Map<String, Object> in) {
        Map<String, Object> c = customerByEmail((String) in.get("email"));
        if (c == null || !c.get("_password").equals(in.get("password"))) {
            return payload("customerAccessToken", null, List.of(userError("Unidentified customer")));
        }
        Map<String, Object> t = obj("CustomerAccessToken", "accessToken", token(),
                "expiresAt", Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString(), "_customer", c);
        accessTokens.put((String) t.get("accessToken"), t);
        return payload("customerAccessToken", t, List.of());
    }

    Map<String, Object> customerCreate(Map<String, Object> in) {
        String email = (String) in.get("email"), password = (String) in.get("password");
        List<Map<String, Object>> errors = new ArrayList<>();
        if (!validEmail(email)) errors.add(userError("Email is invalid", "input", "email"));
        else if (customerByEmail(email) != null) errors.add(userError("Email has already been taken", "input", "email"));
        if (password == null || password.length() < 5) {
            errors.add(userError("Password is too short (minimum is 5 characters)", "input", "password"));
        }
        if (!validPhone((String) in.get("phone"))) errors.add(userError("Phone is invalid", "input", "phone"));
        if (!errors.isEmpty()) return payload("customer", null, errors);
        Map<String, Object> c = obj("Customer", "id", newId("Customer"), "email", email, "firstName", in.get("firstName"),
                "lastName", in.get("lastName"), "phone", in.get("phone"),
                "acceptsMarketing", Boolean.TRUE.equals(in.get("acceptsMarketing")), "createdAt", now(),
                "_password", password, "_default", null, "_addresses", new ArrayList<Map<String, Object>>(),
                "_orders", new ArrayList<Map<String, Object>>());
        customers.add(c);
        return payload("customer", c, List.of());
    }

    private static boolean validPhone(String phone) {
        return phone == null || phone.isEmpty() || phone.matches("\\+?[0-9][0-9 ()\\-]{4,19}");
    }

    Map<String, Object> customerRecover(String email) {
        if (customerByEmail(email) == null) return payload(null, null, List.of(userError("Could not find customer", "email")));
        recoveryEmails.add(email);
        return payload(null, null, List.of());
    }

    Map<String, Object> customerUpdate(String token, Map<String, Object> in) {
        Map<String, Object> c = customerByToken(token);
        if (c == null) return payload("customer", null, List.of(userError("Unidentified customer", "customerAccessToken")));
        List<Map<String, Object>> errors = new ArrayList<>();
        if (in.containsKey("email")) {
            String email = (String) in.get("email");
            Map<String, Object> other = customerByEmail(email);
            if (!validEmail(email)) errors.add(userError("Email is invalid", "customer", "email"));
            else if (other != null && other != c) errors.add(userError("Email has already been taken", "customer", "email"));
        }
        if (in.containsKey("phone") && !validPhone((String) in.get("phone"))) {
            errors.add(userError("Phone is invalid", "customer", "phone"));
        }
        if (in.containsKey("password") && (in.get("password") == null || ((String) in.get("password")).length() < 5)) {
            errors.add(userError("Password is too short (minimum is 5 characters)", "customer", "password"));
        }
        if (!errors.isEmpty()) return payload("customer", null, errors);
        for (String k : List.of("email", "firstName", "lastName", "phone", "acceptsMarketing")) {
            if (in.containsKey(k)) c.put(k, in.get(k));
        }
        if (in.containsKey("password")) c.put("_password", in.get("password"));
        return payload("customer", c, List.of());
    }

    Map<String, Object> addressCreate(String token, Map<String, Object> in) {
        Map<String, Object> c = customerByToken(token);
        if (c == null) return payload("customerAddress", null, List.of(userError("Unidentified customer", "customerAccessToken")));
        Map<String, Object> a = address(newId("MailingAddress"), in);
        addresses(c).add(a);
        if (c.get("_default") == null) c.put("_default", a.get("id"));
        return payload("customerAddress", a, List.of());
    }

    Map<String, Object> addressUpdate(String token, String id, Map<String, Object> in) {
        Map<String, Object> c = customerByToken(token);
        if (c == null) return payload("customerAddress", null, List.of(userError("Unidentified customer", "customerAccessToken")));
        Map<String, Object> a = findAddress(c, id);
        if (a == null) return payload("customerAddress", null, List.of(userError("Address does not exist", "id")));
        for (String f : ADDRESS_FIELDS) if (in.containsKey(f)) a.put(f, in.get(f));
        return payload("customerAddress", a, List.of());
    }

    Map<String, Object> addressDelete(String id, String token) {
        Map<String, Object> c = customerByToken(token);
        if (c == null) return payload("deletedCustomerAddressId", null, List.of(userError("Unidentified customer", "customerAccessToken")));
        Map<String, Object> a = findAddress(c, id);
        if (a == null) return payload("deletedCustomerAddressId", null, List.of(userError("Address does not exist", "id")));
        addresses(c).remove(a);
        if (id.equals(c.get("_default"))) c.put("_default", addresses(c).isEmpty() ? null : addresses(c).get(0).get("id"));
        return payload("deletedCustomerAddressId", id, List.of());
    }

    Map<String, Object> defaultAddressUpdate(String token, String id) {
        Map<String, Object> c = customerByToken(token);
        if (c == null) return payload("customer", null, List.of(userError("Unidentified customer", "customerAccessToken")));
        if (findAddress(c, id) == null) return payload("customer", null, List.of(userError("Address does not exist", "addressId")));
        c.put("_default", id);
        return payload("customer", c, List.of());
    }

    // ---- checkouts ----

    Map<String, Object> checkoutCreate(Map<String, Object> in) {
        List<Map<String, Object>> errors = new ArrayList<>();
        String email = (String) in.get("email");
        if (email != null && !validEmail(email)) errors.add(userError("Email is invalid", "input", "email"));
        List<Map<String, Object>> lines = new ArrayList<>();
        List<Map<String, Object>> items = in.get("lineItems") == null ? List.of() : get(in, "lineItems");
        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> v = nodes.get((String) items.get(i).get("variantId"));
            int quantity = (Integer) items.get(i).get("quantity");
            String at = String.valueOf(i);
            if (v == null || !"ProductVariant".equals(v.get("__t"))) {
                errors.add(userError("Variant is invalid", "input", "lineItems", at, "variantId"));
            } else if (quantity < 1) {
                errors.add(userError("Quantity must be greater than or equal to 1", "input", "lineItems", at, "quantity"));
            } else if (!Boolean.TRUE.equals(v.get("availableForSale"))) {
                errors.add(userError("Variant is sold out", "input", "lineItems", at, "quantity"));
            } else {
                lines.add(lineItem("CheckoutLineItem", v, quantity));
            }
        }
        if (!errors.isEmpty()) return payload("checkout", null, errors);
        String token = token(), now = now();
        BigDecimal subtotal = BigDecimal.ZERO.setScale(2);
        for (Map<String, Object> l : lines) {
            subtotal = subtotal.add(((BigDecimal) ((Map<?, ?>) l.get("variant")).get("price")).multiply(BigDecimal.valueOf((Integer) l.get("quantity"))));
        }
        Map<String, Object> checkout = obj("Checkout", "id", GID + "Checkout/" + token, "webUrl", "/checkouts/" + token,
                "createdAt", now, "updatedAt", now, "completedAt", null, "email", email, "ready", true,
                "requiresShipping", true, "currencyCode", ((Map<?, ?>) shop.get("paymentSettings")).get("currencyCode"),
                "subtotalPrice", subtotal, "totalTax", BigDecimal.ZERO.setScale(2), "totalPrice", subtotal, "paymentDue", subtotal,
                "order", null, "shippingAddress", null, "_lines", lines, "_token", token, "_customer", null);
        checkouts.put(token, checkout);
        nodes.put((String) checkout.get("id"), checkout);
        return payload("checkout", checkout, List.of());
    }

    private Map<String, Object> checkout(String id, List<Map<String, Object>> errors) {
        Map<String, Object> c = nodes.get(id);
        if (c == null || !"Checkout".equals(c.get("__t"))) {
            errors.add(userError("Checkout does not exist", "checkoutId"));
            return null;
        }
        if (c.get("completedAt") != null) errors.add(userError("Checkout is already completed.", "checkoutId"));
        return c;
    }

    Map<String, Object> checkoutEmailUpdate(String id, String email) {
        List<Map<String, Object>> errors = new ArrayList<>();
        Map<String, Object> c = checkout(id, errors);
        if (c != null && !validEmail(email)) errors.add(userError("Email is invalid", "email"));
        if (errors.isEmpty()) {
            c.put("email", email);
            c.put("updatedAt", now());
        }
        return payload("checkout", c, errors);
    }

    Map<String, Object> checkoutShippingAddressUpdate(Map<String, Object> in, String id) {
        List<Map<String, Object>> errors = new ArrayList<>();
        Map<String, Object> c = checkout(id, errors);
        if (errors.isEmpty()) {
            c.put("shippingAddress", address(newId("MailingAddress"), in));
            c.put("updatedAt", now());
        }
        return payload("checkout", c, errors);
    }

    Map<String, Object> checkoutCompleteWithCreditCard(String id, Map<String, Object> in) {
        List<Map<String, Object>> errors = new ArrayList<>();
        Map<String, Object> c = checkout(id, errors);
        BigDecimal amount = (BigDecimal) in.get("amount");
        if (errors.isEmpty() && amount.compareTo((BigDecimal) c.get("paymentDue")) != 0) {
            errors.add(userError("Amount " + amount.setScale(2) + " does not match the payment due of "
                    + c.get("paymentDue"), "payment", "amount"));
        }
        Map<String, Object> body = payload("checkout", c, errors);
        body.put("payment", null);
        if (!errors.isEmpty()) return body;
        boolean declined = ((String) in.get("vaultId")).toLowerCase(Locale.ROOT).contains("decline");
        Map<String, Object> payment = obj("Payment", "id", newId("Payment"), "amount", amount,
                "idempotencyKey", in.get("idempotencyKey"), "ready", true, "test", Boolean.TRUE.equals(in.get("test")),
                "errorMessage", declined ? "Your card was declined." : null, "checkout", c);
        body.put("payment", payment);
        if (!declined) {
            Map<String, Object> bill = get(in, "billingAddress");
            completeCheckout(c, null, bill == null ? null : address(newId("MailingAddress"), bill));
        }
        return body;
    }

    /**
     * Completes a checkout and records its order. The order goes to the customer whose token is given or was
     * seen on the checkout page, else to the customer with the checkout's email, else it is a guest order.
     */
    Map<String, Object> completeCheckout(Map<String, Object> c, String customerToken, Map<String, Object> billing) {
        if (c.get("order") != null) return get(c, "order");
        Map<String, Object> customer = customerByToken(customerToken);
        if (customer == null) customer = get(c, "_customer");
        if (customer == null) customer = customerByEmail((String) c.get("email"));
        Map<String, Object> ship = get(c, "shippingAddress");
        if (ship == null) ship = billing;
        if (ship == null && customer != null && customer.get("_default") != null) {
            ship = findAddress(customer, (String) customer.get("_default"));
        }
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> l : this.<List<Map<String, Object>>>get(c, "_lines")) {
            lines.add(lineItem("OrderLineItem", get(l, "variant"), (Integer) l.get("quantity")));
        }
        String email = c.get("email") != null ? (String) c.get("email") : customer == null ? null : (String) customer.get("email");
        BigDecimal zero = BigDecimal.ZERO.setScale(2);
        Map<String, Object> order = order(newId("Order"), nextOrderNumber++, token(), now(), email,
                ship == null ? null : address(newId("MailingAddress"), ship), lines, (BigDecimal) c.get("subtotalPrice"),
                zero, (BigDecimal) c.get("totalTax"), zero, (BigDecimal) c.get("totalPrice"));
        if (customer != null) orders(customer).add(order);
        c.put("order", order);
        c.put("completedAt", order.get("processedAt"));
        c.put("updatedAt", order.get("processedAt"));
        return order;
    }
}
