// A stand-in for the Storefront API server, for local runs and tests: the shop's in-memory state,
// loaded from shop.json (products expanded from their templates) and changed in place by mutations.
// Ids are kept as plain gid://shopify/... text here; the server's ID scalar sends them out base64-encoded.
package standin.storefront;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;

final class ShopData {
  /** Rejects a request as a whole (reported in "errors"). */
  static final class Failure extends RuntimeException {
    Failure(String m) { super(m); }
  }

  /** A JSON-like object: "__t" names its GraphQL type, "_" keys are internal. Equal only to itself. */
  @SuppressWarnings("unchecked")
  static final class Obj extends LinkedHashMap<String, Object> {
    Obj(String type, Object... kv) {
      put("__t", type);
      for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
    }
    static Obj of(Object map) {
      if (map instanceof Obj) return (Obj) map;
      Obj o = new Obj("Input");
      o.putAll((Map<String, Object>) map);
      return o;
    }
    String s(String k) { return (String) get(k); }
    Obj o(String k) { return get(k) == null ? null : of(get(k)); }
    <T> List<T> l(String k) { return (List<T>) get(k); }
    List<Obj> objs(String k) {
      List<Obj> out = new ArrayList<>();
      for (Object v : l(k)) out.add(of(v));
      return out;
    }
    int i(String k) { return ((Number) get(k)).intValue(); }
    BigDecimal d(String k) { return (BigDecimal) get(k); }
    @Override public boolean equals(Object o) { return this == o; }
    @Override public int hashCode() { return System.identityHashCode(this); }
  }

  static final String GID = "gid://shopify/";
  static final List<String> ADDRESS = List.of("firstName", "lastName", "company", "address1", "address2", "city",
      "province", "country", "zip", "phone");
  /** The columns of a product row in shop.json; a further object holds other fields. */
  static final List<String> COLUMNS = List.of("n", "title", "price", "compareAtPrice", "tags", "created", "sales", "desc");
  static final BigDecimal ZERO = money(0);
  /** The tax rate of the example orders, charged on checkouts with a shipping address. */
  static final BigDecimal TAX_RATE = new BigDecimal("0.08");
  private static final SecureRandom RANDOM = new SecureRandom();

  final Obj shop, pages;
  final List<Obj> collections = new ArrayList<>(), products = new ArrayList<>(), customers = new ArrayList<>();
  /** node/nodes targets (collections, products, variants, checkouts), access tokens, checkouts and orders by token. */
  final Map<String, Obj> nodes = new HashMap<>(), tokens = new HashMap<>(), checkouts = new HashMap<>(), orders = new HashMap<>();
  private int nextId = 9001, nextOrder = 1001;

  ShopData(String json) {
    Obj root = Obj.of(new Gson().fromJson(json, Map.class)), s = root.o("shop");
    shop = new Obj("Shop", "name", s.get("name"), "description", s.get("description"), "paymentSettings",
        new Obj("PaymentSettings", "countryCode", s.get("countryCode"), "currencyCode", s.get("currencyCode"),
            "acceptedCardBrands", s.get("acceptedCardBrands")),
        "privacyPolicy", policy(s.o("privacyPolicy")), "termsOfService", policy(s.o("termsOfService")));
    pages = root.o("pages");
    Map<Integer, Obj> byNumber = new HashMap<>();
    for (Object template : ((Map<?, ?>) root.get("templates")).values()) {
      for (List<Object> row : Obj.of(template).<List<Object>>l("rows")) {
        Obj p = Obj.of(template);
        for (int i = 0; i < row.size(); i++) {
          if (i < COLUMNS.size()) p.put(COLUMNS.get(i), row.get(i));
          else p.putAll(Obj.of(row.get(i)));
        }
        Obj product = product(p);
        byNumber.put(product.i("_n"), product);
      }
    }
    for (Obj c : root.objs("collections")) {
      List<Obj> members = new ArrayList<>();
      for (Object n : c.l("products")) members.add(byNumber.get(((Number) n).intValue()));
      String handle = c.s("handle");
      put(collections, new Obj("Collection", "id", c.get("id"), "handle", handle, "title", c.get("title"),
          "description", c.get("desc"), "updatedAt", day(c.get("updated")),
          "image", image(GID + "CollectionImage/" + handle, "col-" + handle), "_products", members));
    }
    for (Obj c : root.objs("customers")) {
      Obj cust = new Obj("Customer", "id", c.get("id"), "email", c.get("email"), "firstName", c.get("firstName"),
          "lastName", c.get("lastName"), "phone", c.get("phone"), "acceptsMarketing", c.get("acceptsMarketing"),
          "_password", c.get("password"), "_default", c.get("defaultAddress"), "_addresses", new ArrayList<Obj>(),
          "_orders", new ArrayList<Obj>());
      for (Obj a : c.objs("addresses")) cust.<Obj>l("_addresses").add(address(a.s("id"), a));
      for (Obj o : c.objs("orders")) {
        List<Obj> lines = new ArrayList<>();
        for (List<Object> l : o.<List<Object>>l("lines")) lines.add(line("OrderLineItem", nodes.get((String) l.get(0)), ((Number) l.get(1)).intValue()));
        nextOrder = Math.max(nextOrder, o.i("orderNumber") + 1);
        Obj ship = findAddress(cust, o.s("shippingAddress"));
        cust.<Obj>l("_orders").add(order(o.s("id"), o.i("orderNumber"), o.s("token"), o.s("processedAt"), c.s("email"),
            ship == null ? null : address(newId("MailingAddress"), ship), lines, money(o.get("subtotalPrice")),
            money(o.get("totalShippingPrice")), money(o.get("totalTax")), money(o.get("totalRefunded")), money(o.get("totalPrice"))));
      }
      customers.add(cust);
    }
  }

  private Obj product(Obj p) {
    int n = p.i("n");
    String title = p.s("title"), handle = title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-"), desc = p.s("desc");
    String created = day(p.get("created"));
    Obj product = new Obj("Product", "id", GID + "Product/" + n, "handle", handle, "title", title, "description", desc,
        "descriptionHtml", "<p>" + desc + "</p>", "vendor", p.get("vendor"), "productType", p.get("productType"),
        "tags", p.get("tags"), "createdAt", created, "publishedAt", created,
        "updatedAt", day(p.getOrDefault("updated", created)), "onlineStoreUrl", "/products/" + handle,
        "_n", n, "_sales", p.i("sales"), "options", new ArrayList<Obj>(), "_images", new ArrayList<Obj>(), "_variants", new ArrayList<Obj>());
    List<String> names = p.containsKey("images") ? p.l("images") : List.of(handle);
    for (int i = 0; i < names.size(); i++) {
      product.<Obj>l("_images").add(image(GID + "ProductImage/" + n + String.format("%02d", i + 1), "product-" + names.get(i)));
    }
    List<List<String>> combos = List.of(List.of());
    int color = -1;
    List<List<Object>> opts = p.l("options");
    for (int j = 0; j < opts.size(); j++) {
      String name = (String) opts.get(j).get(0);
      @SuppressWarnings("unchecked") List<String> values = (List<String>) opts.get(j).get(1);
      if (name.equals("Color")) color = j;
      product.<Obj>l("options").add(new Obj("ProductOption", "name", name, "values", values));
      List<List<String>> next = new ArrayList<>();
      for (List<String> c : combos) for (String v : values) {
        List<String> longer = new ArrayList<>(c);
        longer.add(v);
        next.add(longer);
      }
      combos = next;
    }
    Object soldOut = p.get("soldOut");
    Obj prices = p.containsKey("prices") ? p.o("prices") : new Obj("Input");
    BigDecimal lowest = null;
    boolean any = false;
    for (int k = 0; k < combos.size(); k++) {
      List<String> combo = combos.get(k);
      String vt = String.join(" / ", combo);
      BigDecimal price = money(prices.getOrDefault(vt, p.get("price")));
      boolean available = !(Boolean.TRUE.equals(soldOut) || soldOut instanceof List && ((List<?>) soldOut).contains(vt));
      List<Obj> selected = new ArrayList<>();
      for (int j = 0; j < combo.size(); j++) selected.add(new Obj("SelectedOption", "name", opts.get(j).get(0), "value", combo.get(j)));
      List<Obj> images = product.l("_images");
      int img = color < 0 ? 0 : ((List<?>) opts.get(color).get(1)).indexOf(combo.get(color));
      String sku = vt.equals("Default Title") ? handle : handle + "-" + String.join("-", combo);
      put(product.l("_variants"), new Obj("ProductVariant", "id", GID + "ProductVariant/" + n + String.format("%02d", k + 1),
          "title", vt, "price", price, "compareAtPrice", money(p.get("compareAtPrice")), "sku", sku.toUpperCase(Locale.ROOT),
          "weight", p.get("weight"), "weightUnit", p.get("weightUnit"), "availableForSale", available,
          "selectedOptions", selected, "image", images.get(img < images.size() ? img : 0), "product", product));
      lowest = lowest == null || price.compareTo(lowest) < 0 ? price : lowest;
      any |= available;
    }
    product.put("availableForSale", any);
    product.put("_price", lowest);
    return put(products, product);
  }

  // ---- helpers ----

  private Obj put(List<Obj> list, Obj o) {
    if (list != null) list.add(o);
    nodes.put(o.s("id"), o);
    return o;
  }

  private static Obj policy(Obj p) {
    return new Obj("ShopPolicy", "id", p.get("id"), "title", p.get("title"), "body", p.get("body"),
        "url", "/policies/" + p.get("handle"), "_handle", p.get("handle"));
  }

  private static Obj image(String id, String name) {
    return new Obj("Image", "id", id, "originalSrc", "/images/" + name + ".png");
  }

  private Obj line(String type, Obj variant, int quantity) {
    return new Obj(type, "id", newId(type), "title", variant.o("product").get("title"), "quantity", quantity, "variant", variant);
  }

  private Obj order(String id, int number, String token, String processedAt, String email, Obj ship, List<Obj> lines,
           BigDecimal subtotal, BigDecimal shipping, BigDecimal tax, BigDecimal refunded, BigDecimal total) {
    Obj order = new Obj("Order", "id", id, "name", "#" + number, "orderNumber", number, "processedAt", processedAt,
        "currencyCode", shop.o("paymentSettings").get("currencyCode"), "customerLocale", "en", "email", email,
        "phone", ship == null ? null : ship.get("phone"), "statusUrl", "/orders/" + token,
        "customerUrl", "/account/orders/" + token, "subtotalPrice", subtotal, "totalShippingPrice", shipping,
        "totalTax", tax, "totalRefunded", refunded, "totalPrice", total, "shippingAddress", ship, "_lines", lines, "_token", token);
    orders.put(token, order);
    return order;
  }

  static String day(Object d) { return ((String) d).length() == 10 ? d + "T09:00:00Z" : (String) d; }

  static BigDecimal money(Object o) { return o == null ? null : new BigDecimal(o.toString()).setScale(2, RoundingMode.HALF_UP); }

  static String now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(); }

  static String token() {
    byte[] b = new byte[16];
    RANDOM.nextBytes(b);
    return HexFormat.of().formatHex(b);
  }

  String newId(String type) { return GID + type + "/" + nextId++; }

  static Obj error(String message, String... field) {
    return new Obj("UserError", "field", field.length == 0 ? null : List.of(field), "message", message);
  }

  /** A mutation payload: the value under key, and userErrors (always a list). */
  static Obj payload(String key, Object value, Obj... errors) {
    Obj m = new Obj("Payload", "userErrors", List.of(errors));
    if (key != null) m.put(key, value);
    return m;
  }

  static Obj address(String id, Map<String, Object> in) {
    Obj a = new Obj("MailingAddress", "id", id);
    for (String f : ADDRESS) a.put(f, in.get(f));
    return a;
  }

  static Obj findAddress(Obj customer, String id) {
    for (Obj a : customer.<Obj>l("_addresses")) if (a.get("id").equals(id)) return a;
    return null;
  }

  Obj customerByToken(String token) {
    Obj t = token == null ? null : tokens.get(token);
    return t == null || Instant.parse(t.s("expiresAt")).isBefore(Instant.now()) ? null : t.o("_customer");
  }

  Obj customerByEmail(String email) {
    for (Obj c : customers) if (c.s("email").equalsIgnoreCase(email)) return c;
    return null;
  }

  static boolean validEmail(String email) { return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

  static boolean validPhone(String phone) { return phone == null || phone.isEmpty() || phone.matches("\\+?[0-9][0-9 ()-]{4,19}"); }

  // ---- searching and sorting ----

  /** Products matching every term of a search: plain words, title:/tag:/vendor:/product_type: terms, -word to exclude. */
  List<Obj> search(String query) {
    if (query == null || query.isBlank()) return products;
    Map<Obj, Integer> score = new HashMap<>();
    for (Obj p : products) {
      int sum = 0;
      for (String t : query.toLowerCase(Locale.ROOT).replaceAll("[\"'*]", "").split("\\s+")) {
        // The words "and" and "or" are dropped and every remaining term must match, so "red or
        // blue" needs both words. Quotes and * wildcards are also stripped. In the Storefront
        // API's search syntax, OR lets either term match and * matches a prefix.
        if (t.isEmpty() || t.equals("and") || t.equals("or")) continue;
        boolean not = t.startsWith("-") && t.length() > 1;
        int m = termScore(p, not ? t.substring(1) : t);
        if (not == m > 0) { sum = -1; break; }
        sum += m;
      }
      if (sum >= 0) score.put(p, sum);
    }
    List<Obj> out = new ArrayList<>(products);
    out.removeIf(p -> !score.containsKey(p));
    out.sort(Comparator.comparing(p -> -score.get(p)));
    return out;
  }

  private static int termScore(Obj p, String term) {
    String title = p.s("title").toLowerCase(Locale.ROOT), rest = (p.s("vendor") + " " + p.s("productType")).toLowerCase(Locale.ROOT);
    List<String> tags = p.l("tags");
    int colon = term.indexOf(':');
    String value = term.substring(colon + 1);
    switch (colon < 0 ? "" : term.substring(0, colon)) {
      case "": return title.contains(term) ? 2 : rest.contains(term) || tags.stream().anyMatch(t -> t.contains(term)) ? 1 : 0;
      case "title": return title.contains(value) ? 2 : 0;
      case "vendor": return p.s("vendor").toLowerCase(Locale.ROOT).contains(value) ? 1 : 0;
      case "product_type": return p.s("productType").toLowerCase(Locale.ROOT).contains(value) ? 1 : 0;
      case "tag": return tags.contains(value) ? 1 : 0;
      default: return 0;
    }
  }

  /** Sorted by a ProductSortKeys / ProductCollectionSortKeys value; COLLECTION_DEFAULT, MANUAL and RELEVANCE keep the order. */
  static List<Obj> sortProducts(List<Obj> in, String key) {
    Comparator<Obj> c;
    switch (key == null ? "" : key) {
      case "TITLE": c = Comparator.comparing(p -> p.s("title").toLowerCase(Locale.ROOT)); break;
      case "PRICE": c = Comparator.comparing(p -> p.d("_price")); break;
      case "BEST_SELLING": c = Comparator.comparing(p -> -p.i("_sales")); break;
      case "CREATED": case "CREATED_AT": c = Comparator.comparing(p -> p.s("createdAt")); break;
      case "UPDATED_AT": c = Comparator.comparing(p -> p.s("updatedAt")); break;
      case "VENDOR": c = Comparator.comparing(p -> p.s("vendor")); break;
      case "PRODUCT_TYPE": c = Comparator.comparing(p -> p.s("productType")); break;
      case "ID": c = Comparator.comparing(p -> p.i("_n")); break;
      default: return in;
    }
    List<Obj> out = new ArrayList<>(in);
    out.sort(c.thenComparing(p -> p.i("_n")));
    return out;
  }

  /** Up to four other products of the product's collections, best sellers first; null for an unknown product. */
  List<Obj> recommendations(String productId) {
    Obj product = nodes.get(productId);
    if (product == null || !products.contains(product)) return null;
    Set<Obj> out = new LinkedHashSet<>();
    for (Obj c : collections) {
      if (!c.<Obj>l("_products").contains(product)) continue;
      for (Obj p : sortProducts(c.l("_products"), "BEST_SELLING")) if (p != product && out.size() < 4) out.add(p);
    }
    return new ArrayList<>(out);
  }

  // ---- customer mutations ----

  Obj accessTokenCreate(Obj in) {
    Obj c = customerByEmail(in.s("email"));
    if (c == null || !c.get("_password").equals(in.get("password"))) return payload("customerAccessToken", null, error("Unidentified customer"));
    Obj t = new Obj("CustomerAccessToken", "accessToken", token(),
        "expiresAt", Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString(), "_customer", c);
    tokens.put(t.s("accessToken"), t);
    return payload("customerAccessToken", t);
  }

  Obj customerCreate(Obj in) {
    List<Obj> errors = new ArrayList<>();
    if (!validEmail(in.s("email"))) errors.add(error("Email is invalid", "input", "email"));
    else if (customerByEmail(in.s("email")) != null) errors.add(error("Email has already been taken", "input", "email"));
    if (in.s("password").length() < 5) errors.add(error("Password is too short (minimum is 5 characters)", "input", "password"));
    if (!validPhone(in.s("phone"))) errors.add(error("Phone is invalid", "input", "phone"));
    if (!errors.isEmpty()) return payload("customer", null, errors.toArray(new Obj[0]));
    Obj c = new Obj("Customer", "id", newId("Customer"), "email", in.get("email"), "firstName", in.get("firstName"),
        "lastName", in.get("lastName"), "phone", in.get("phone"), "acceptsMarketing", Boolean.TRUE.equals(in.get("acceptsMarketing")),
        "_password", in.get("password"), "_default", null, "_addresses", new ArrayList<Obj>(), "_orders", new ArrayList<Obj>());
    customers.add(c);
    return payload("customer", c);
  }

  /**
   * Only checks that the email belongs to a customer and sends nothing, whereas the Storefront
   * API's customerRecover emails the customer a link to reset the password.
   */
  Obj customerRecover(String email) {
    return customerByEmail(email) == null ? payload(null, null, error("Could not find customer", "email")) : payload(null, null);
  }

  Obj customerUpdate(String token, Obj in) {
    Obj c = customerByToken(token), other = customerByEmail(in.s("email"));
    if (c == null) return payload("customer", null, error("Unidentified customer", "customerAccessToken"));
    if (in.containsKey("email") && !validEmail(in.s("email"))) return payload("customer", null, error("Email is invalid", "customer", "email"));
    if (other != null && other != c) return payload("customer", null, error("Email has already been taken", "customer", "email"));
    if (!validPhone(in.s("phone"))) return payload("customer", null, error("Phone is invalid", "customer", "phone"));
    if (in.containsKey("password") && (in.s("password") == null || in.s("password").length() < 5)) {
      return payload("customer", null, error("Password is too short (minimum is 5 characters)", "customer", "password"));
    }
    for (String k : List.of("email", "firstName", "lastName", "phone", "acceptsMarketing")) if (in.containsKey(k)) c.put(k, in.get(k));
    // The new password is stored, but every token already issued keeps working and the payload
    // carries no new token. In the Storefront API, a password change makes earlier access tokens
    // invalid and the payload returns a fresh one.
    if (in.containsKey("password")) c.put("_password", in.get("password"));
    return payload("customer", c);
  }

  Obj addressCreate(String token, Obj in) {
    Obj c = customerByToken(token);
    if (c == null) return payload("customerAddress", null, error("Unidentified customer", "customerAccessToken"));
    Obj a = address(newId("MailingAddress"), in);
    c.<Obj>l("_addresses").add(a);
    if (c.get("_default") == null) c.put("_default", a.get("id"));
    return payload("customerAddress", a);
  }

  Obj addressUpdate(String token, String id, Obj in) {
    Obj c = customerByToken(token), a = c == null ? null : findAddress(c, id);
    if (c == null) return payload("customerAddress", null, error("Unidentified customer", "customerAccessToken"));
    if (a == null) return payload("customerAddress", null, error("Address does not exist", "id"));
    for (String f : ADDRESS) if (in.containsKey(f)) a.put(f, in.get(f));
    return payload("customerAddress", a);
  }

  Obj addressDelete(String id, String token) {
    Obj c = customerByToken(token), a = c == null ? null : findAddress(c, id);
    if (c == null) return payload("deletedCustomerAddressId", null, error("Unidentified customer", "customerAccessToken"));
    if (a == null) return payload("deletedCustomerAddressId", null, error("Address does not exist", "id"));
    List<Obj> list = c.l("_addresses");
    list.remove(a);
    if (id.equals(c.get("_default"))) c.put("_default", list.isEmpty() ? null : list.get(0).get("id"));
    return payload("deletedCustomerAddressId", id);
  }

  Obj defaultAddressUpdate(String token, String id) {
    Obj c = customerByToken(token);
    if (c == null) return payload("customer", null, error("Unidentified customer", "customerAccessToken"));
    if (findAddress(c, id) == null) return payload("customer", null, error("Address does not exist", "addressId"));
    c.put("_default", id);
    return payload("customer", c);
  }

  // ---- checkouts ----

  Obj checkoutCreate(Obj in) {
    List<Obj> errors = new ArrayList<>(), lines = new ArrayList<>();
    if (in.get("email") != null && !validEmail(in.s("email"))) errors.add(error("Email is invalid", "input", "email"));
    List<Obj> items = in.get("lineItems") == null ? List.of() : in.objs("lineItems");
    BigDecimal subtotal = ZERO;
    for (int i = 0; i < items.size(); i++) {
      Obj v = nodes.get(items.get(i).s("variantId"));
      int quantity = items.get(i).i("quantity");
      String at = String.valueOf(i);
      if (v == null || !"ProductVariant".equals(v.get("__t"))) errors.add(error("Variant is invalid", "input", "lineItems", at, "variantId"));
      else if (quantity < 1) errors.add(error("Quantity must be greater than or equal to 1", "input", "lineItems", at, "quantity"));
      else if (!Boolean.TRUE.equals(v.get("availableForSale"))) errors.add(error("Variant is sold out", "input", "lineItems", at, "quantity"));
      else {
        lines.add(line("CheckoutLineItem", v, quantity));
        subtotal = subtotal.add(v.d("price").multiply(BigDecimal.valueOf(quantity)));
      }
    }
    if (!errors.isEmpty()) return payload("checkout", null, errors.toArray(new Obj[0]));
    String token = token();
    Obj c = new Obj("Checkout", "id", GID + "Checkout/" + token, "webUrl", "/checkouts/" + token, "createdAt", now(),
        "completedAt", null, "email", in.get("email"), "ready", true, "subtotalPrice", subtotal, "totalTax", ZERO,
        "totalPrice", subtotal, "paymentDue", subtotal, "order", null,
        "shippingAddress", null, "_lines", lines, "_customer", null);
    checkouts.put(token, c);
    return payload("checkout", put(null, c));
  }

  /** The open checkout with this id, or null after adding a userError. */
  private Obj open(String id, List<Obj> errors) {
    Obj c = nodes.get(id);
    if (c == null || !"Checkout".equals(c.get("__t"))) errors.add(error("Checkout does not exist", "checkoutId"));
    else if (c.get("completedAt") != null) errors.add(error("Checkout is already completed.", "checkoutId"));
    return c == null || !"Checkout".equals(c.get("__t")) ? null : c;
  }

  Obj checkoutEmailUpdate(String id, String email) {
    List<Obj> errors = new ArrayList<>();
    Obj c = open(id, errors);
    if (errors.isEmpty() && !validEmail(email)) errors.add(error("Email is invalid", "email"));
    if (errors.isEmpty()) c.put("email", email);
    return payload("checkout", c, errors.toArray(new Obj[0]));
  }

  Obj checkoutShippingAddressUpdate(Obj in, String id) {
    List<Obj> errors = new ArrayList<>();
    Obj c = open(id, errors);
    if (errors.isEmpty()) {
      c.put("shippingAddress", address(newId("MailingAddress"), in));
      // As the API does, tax is added once the shipping address is known (at the example orders' rate).
      c.put("totalTax", money(c.d("subtotalPrice").multiply(TAX_RATE)));
      c.put("totalPrice", c.d("subtotalPrice").add(c.d("totalTax")));
      c.put("paymentDue", c.d("totalPrice"));
    }
    return payload("checkout", c, errors.toArray(new Obj[0]));
  }

  /** Pays with the token in tokenField (card: vaultId, wallet: paymentData): the amount must equal the payment due; a token containing "decline" is declined. */
  Obj checkoutComplete(String id, Obj in, String tokenField) {
    List<Obj> errors = new ArrayList<>();
    Obj c = open(id, errors);
    BigDecimal amount = in.d("amount");
    if (errors.isEmpty() && amount.compareTo(c.d("paymentDue")) != 0) {
      errors.add(error("Amount " + amount + " does not match the payment due of " + c.get("paymentDue"), "payment", "amount"));
    }
    Obj out = payload("checkout", c, errors.toArray(new Obj[0]));
    out.put("payment", null);
    if (!errors.isEmpty()) return out;
    boolean declined = in.s(tokenField).toLowerCase(Locale.ROOT).contains("decline");
    // The payment is ready at once and completes the checkout in this same call, whereas in the
    // Storefront API a tokenized payment is processed asynchronously and clients poll it until it
    // is ready.
    out.put("payment", new Obj("Payment", "id", newId("Payment"), "ready", true,
        "errorMessage", declined ? "Your card was declined." : null, "checkout", c));
    if (!declined) complete(c, null, address(newId("MailingAddress"), in.o("billingAddress")));
    return out;
  }

  /**
  * Completes a checkout and records its order, for the customer whose token is given or was seen on the
  * checkout page, else the customer with the checkout's email, else as a guest order.
  */
  Obj complete(Obj c, String customerToken, Obj billing) {
    if (c.get("order") != null) return c.o("order");
    Obj customer = customerByToken(customerToken);
    if (customer == null) customer = c.o("_customer");
    if (customer == null && c.get("email") != null) customer = customerByEmail(c.s("email"));
    Obj ship = c.get("shippingAddress") != null ? c.o("shippingAddress") : billing != null ? billing
        : customer == null ? null : findAddress(customer, customer.s("_default"));
    List<Obj> lines = new ArrayList<>();
    for (Obj l : c.<Obj>l("_lines")) lines.add(line("OrderLineItem", l.o("variant"), l.i("quantity")));
    String email = c.get("email") != null || customer == null ? c.s("email") : customer.s("email");
    Obj order = order(newId("Order"), nextOrder++, token(), now(), email, ship == null ? null : address(newId("MailingAddress"), ship),
        lines, c.d("subtotalPrice"), ZERO, c.d("totalTax"), ZERO, c.d("totalPrice"));
    if (customer != null) customer.<Obj>l("_orders").add(order);
    c.put("order", order);
    c.put("completedAt", order.get("processedAt"));
    return order;
  }
}
