// A stand-in for the Storefront API server, for local runs and tests.
// POST /api/graphql (or /api/<version>/graphql) with {"query","variables"} and any non-empty
// X-Shopify-Storefront-Access-Token header runs the query with graphql-java over storefront.graphqls and
// the example shop in shop.json (ShopData). It also serves the pages its URLs name: /checkouts/<token>
// with a "Complete order" link to /checkouts/<token>/complete, which records the order and redirects to
// /checkouts/<token>/thank_you; /orders/<token> and /account/orders/<token>; /policies/<handle>; /products/<handle>;
// /pages/<handle> (shop.json's pages); /images/<kind>-<name>.png, the placeholder stubs/data/images/<kind>.png of its kind.
// Run: java -cp <classpath> standin.storefront.StorefrontServer [port]   (default 8765)
package standin.storefront;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import graphql.ExecutionInput;
import graphql.GraphQL;
import graphql.GraphQLContext;
import graphql.GraphqlErrorBuilder;
import graphql.execution.CoercedVariables;
import graphql.execution.DataFetcherExceptionHandlerResult;
import graphql.language.FloatValue;
import graphql.language.IntValue;
import graphql.language.StringValue;
import graphql.language.Value;
import graphql.schema.*;
import graphql.schema.idl.*;
import standin.storefront.ShopData.Failure;
import standin.storefront.ShopData.Obj;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Every GraphQL run and checkout page holds the lock on the one ShopData, so mutations and the
 * order pages that read them see a consistent shop. The default fetcher reads each field by name
 * from the source map and turns path-only URL values into absolute URLs using the request's Host.
 * The ID scalar sends gid ids out as base64 and takes either form back. Lists go through
 * connection, which builds edges whose cursors are derived from item ids.
 */
public final class StorefrontServer {
  public static final int DEFAULT_PORT = 8765;
  private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
  private final ShopData data;
  private final GraphQL graphQL;
  private final HttpServer http;
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "storefront-standin");
    t.setDaemon(true);
    return t;
  });

  public static void main(String[] args) throws IOException {
    System.out.println("Storefront stand-in: " + start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).baseUrl() + "/api/graphql");
  }

  /** Starts a server on the port (0: any free port) with a fresh copy of the example shop. */
  public static StorefrontServer start(int port) throws IOException { return new StorefrontServer(port); }

  private StorefrontServer(int port) throws IOException {
    data = new ShopData(resource("shop.json"));
    graphQL = GraphQL.newGraphQL(schema(resource("storefront.graphqls"))).defaultDataFetcherExceptionHandler(p -> {
      Throwable t = p.getException() instanceof CompletionException && p.getException().getCause() != null ? p.getException().getCause() : p.getException();
      if (!(t instanceof Failure)) t.printStackTrace();
      return CompletableFuture.completedFuture(DataFetcherExceptionHandlerResult.newResult(GraphqlErrorBuilder.newError()
          .message(t instanceof Failure ? t.getMessage() : "Internal error: " + t)
          .path(p.getPath()).location(p.getSourceLocation()).build()).build());
    }).build();
    http = HttpServer.create(new InetSocketAddress(port), 0);
    http.setExecutor(pool);
    http.createContext("/", this::handle);
    http.start();
  }

  public int port() { return http.getAddress().getPort(); }

  public String baseUrl() { return "http://localhost:" + port(); }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  private static String resource(String name) throws IOException { return new String(bytes(name), StandardCharsets.UTF_8); }

  private static byte[] bytes(String name) throws IOException {
    try (InputStream in = StorefrontServer.class.getResourceAsStream("/" + name)) {
      return in != null ? in.readAllBytes() : Files.readAllBytes(Path.of("stubs/data", name));
    }
  }

  // ---- schema wiring ----

  private GraphQLSchema schema(String sdl) {
    RuntimeWiring.Builder w = RuntimeWiring.newRuntimeWiring().strictMode(false)
        .scalar(scalar("Money", v -> ((BigDecimal) v).toPlainString(), ShopData::money))
        .scalar(scalar("DateTime", Object::toString, Object::toString))
        .scalar(scalar("URL", Object::toString, Object::toString))
        .scalar(scalar("HTML", Object::toString, Object::toString))
        .scalar(scalar("ID", StorefrontServer::encodeId, StorefrontServer::decodeId))
        .type("Node", t -> t.typeResolver(e -> e.getSchema().getObjectType(((Obj) e.getObject()).s("__t"))))
        .wiringFactory(new WiringFactory() {
          @Override
          public DataFetcher<?> getDefaultDataFetcher(FieldWiringEnvironment env) {
            // Map fields by name; URL values kept as paths are made absolute for the requested host.
            boolean url = TypeUtil.unwrapAll(env.getFieldDefinition().getType()).getName().equals("URL");
            String name = env.getFieldDefinition().getName();
            return e -> {
              Object v = ((Map<?, ?>) e.getSource()).get(name);
              return url && v instanceof String && ((String) v).startsWith("/") ? e.getGraphQlContext().get("base") + (String) v : v;
            };
          }
        });
    w.type("QueryRoot", t -> t
        .dataFetcher("shop", e -> data.shop)
        .dataFetcher("collections", e -> {
          String key = e.getArgument("sortKey");
          List<Obj> list = new ArrayList<>(data.collections);
          if (!"ID".equals(key)) list.sort(Comparator.comparing(c -> c.s("TITLE".equals(key) ? "title" : "updatedAt")));
          return connection(e, list);
        })
        .dataFetcher("node", e -> data.nodes.get((String) e.getArgument("id")))
        .dataFetcher("nodes", e -> {
          List<Obj> out = new ArrayList<>();
          for (String id : e.<List<String>>getArgument("ids")) out.add(data.nodes.get(id));
          if (out.size() > 250) throw new Failure("ids: at most 250 ids can be requested");
          return out;
        })
        .dataFetcher("customer", e -> data.customerByToken(e.getArgument("customerAccessToken")))
        .dataFetcher("productRecommendations", e -> data.recommendations(e.getArgument("productId"))));
    w.type("Shop", t -> t.dataFetcher("products", e -> connection(e, ShopData.sortProducts(data.search(e.getArgument("query")), e.getArgument("sortKey")))));
    w.type("Collection", t -> t.dataFetcher("products", e -> connection(e, ShopData.sortProducts(src(e).l("_products"), e.getArgument("sortKey")))));
    w.type("Product", t -> t.dataFetcher("images", e -> connection(e, src(e).l("_images"))).dataFetcher("variants", e -> connection(e, src(e).l("_variants"))));
    w.type("Image", t -> t.dataFetcher("transformedSrc", StorefrontServer::transformedSrc));
    w.type("Customer", t -> t
        .dataFetcher("displayName", e -> Objects.requireNonNullElse(join(" ", src(e), "firstName", "lastName"), src(e).s("email")))
        .dataFetcher("defaultAddress", e -> ShopData.findAddress(src(e), src(e).s("_default")))
        .dataFetcher("addresses", e -> connection(e, src(e).l("_addresses")))
        .dataFetcher("orders", e -> {
          List<Obj> list = new ArrayList<>(src(e).l("_orders"));
          String key = e.getArgument("sortKey");
          if ("PROCESSED_AT".equals(key)) list.sort(Comparator.comparing(o -> o.s("processedAt")));
          if ("TOTAL_PRICE".equals(key)) list.sort(Comparator.comparing(o -> o.d("totalPrice")));
          return connection(e, list);
        }));
    w.type("MailingAddress", t -> t
        .dataFetcher("name", e -> join(" ", src(e), "firstName", "lastName"))
        .dataFetcher("formattedArea", e -> join(", ", src(e), "city", "province", "country")));
    w.type("CustomerAddressDeletePayload", t -> t.dataFetcher("deletedCustomerAddressId", e -> src(e).get("deletedCustomerAddressId") == null ? null
        : encodeId(src(e).get("deletedCustomerAddressId"))));
    w.type("Order", t -> t.dataFetcher("lineItems", e -> connection(e, src(e).l("_lines"))));
    w.type("Checkout", t -> t.dataFetcher("lineItems", e -> connection(e, src(e).l("_lines"))));
    w.type("Mutation", t -> t
        .dataFetcher("customerAccessTokenCreate", e -> data.accessTokenCreate(arg(e, "input")))
        .dataFetcher("customerCreate", e -> data.customerCreate(arg(e, "input")))
        .dataFetcher("customerRecover", e -> data.customerRecover(e.getArgument("email")))
        .dataFetcher("customerUpdate", e -> data.customerUpdate(e.getArgument("customerAccessToken"), arg(e, "customer")))
        .dataFetcher("customerAddressCreate", e -> data.addressCreate(e.getArgument("customerAccessToken"), arg(e, "address")))
        .dataFetcher("customerAddressUpdate", e -> data.addressUpdate(e.getArgument("customerAccessToken"), e.getArgument("id"), arg(e, "address")))
        .dataFetcher("customerAddressDelete", e -> data.addressDelete(e.getArgument("id"), e.getArgument("customerAccessToken")))
        .dataFetcher("customerDefaultAddressUpdate", e -> data.defaultAddressUpdate(e.getArgument("customerAccessToken"), e.getArgument("addressId")))
        .dataFetcher("checkoutCreate", e -> data.checkoutCreate(arg(e, "input")))
        .dataFetcher("checkoutEmailUpdate", e -> data.checkoutEmailUpdate(e.getArgument("checkoutId"), e.getArgument("email")))
        .dataFetcher("checkoutShippingAddressUpdate", e -> data.checkoutShippingAddressUpdate(arg(e, "shippingAddress"), e.getArgument("checkoutId")))
        .dataFetcher("checkoutCompleteWithCreditCard", e -> data.checkoutComplete(e.getArgument("checkoutId"), arg(e, "payment"), "vaultId"))
        .dataFetcher("checkoutCompleteWithTokenizedPayment", e -> data.checkoutComplete(e.getArgument("checkoutId"), arg(e, "payment"), "paymentData")));
    return new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(sdl), w.build());
  }

  /** Ids go out as the API of this client's era gave them: base64 of the gid text. */
  private static String encodeId(Object id) {
    String s = id.toString();
    return s.startsWith(ShopData.GID) ? Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)) : s;
  }

  /** An id as sent back: the base64 form, or a plain gid. */
  private static Object decodeId(Object id) {
    try {
      String s = new String(Base64.getDecoder().decode(id.toString()), StandardCharsets.UTF_8);
      return s.startsWith(ShopData.GID) ? s : id.toString();
    } catch (IllegalArgumentException e) {
      return id.toString();
    }
  }

  private static Obj src(DataFetchingEnvironment e) { return e.getSource(); }

  private static Obj arg(DataFetchingEnvironment e, String name) { return Obj.of(e.getArgument(name)); }

  private static GraphQLScalarType scalar(String name, Function<Object, String> out, Function<Object, Object> in) {
    return GraphQLScalarType.newScalar().name(name).coercing(new Coercing<Object, String>() {
      @Override
      public String serialize(Object v, GraphQLContext c, Locale l) { return out.apply(v); }

      @Override
      public Object parseValue(Object v, GraphQLContext c, Locale l) {
        try {
          return in.apply(v);
        } catch (RuntimeException x) {
          throw new CoercingParseValueException("Invalid " + name + ": " + v);
        }
      }

      @Override
      public Object parseLiteral(Value<?> v, CoercedVariables vars, GraphQLContext c, Locale l) {
        Object raw = v instanceof StringValue ? ((StringValue) v).getValue() : v instanceof IntValue ? ((IntValue) v).getValue()
            : v instanceof FloatValue ? ((FloatValue) v).getValue() : null;
        if (raw == null) throw new CoercingParseLiteralException("Invalid " + name + ": " + v);
        return parseValue(raw, c, l);
      }
    }).build();
  }

  /** One page of a list: first (required, at most 250), after (an edge cursor of an earlier page), reverse. */
  private static Obj connection(DataFetchingEnvironment e, List<Obj> all) {
    Integer first = e.getArgument("first");
    String after = e.getArgument("after");
    // The Storefront API pages with last and before as well as first and after, but this stub
    // reads only first, after and reverse, so a request that gives only last fails here.
    if (first == null) throw new Failure("you must provide one of first or last");
    if (first < 0 || first > 250) throw new Failure("first: must be between 0 and 250");
    List<Obj> list = new ArrayList<>(all);
    if (Boolean.TRUE.equals(e.getArgument("reverse"))) Collections.reverse(list);
    int start = 0;
    if (after != null) {
      while (start < list.size() && !cursor(list.get(start)).equals(after)) start++;
      if (start++ == list.size()) throw new Failure("Invalid cursor for current pagination sort.");
    }
    int end = Math.min(list.size(), start + first);
    List<Obj> edges = new ArrayList<>();
    for (Obj item : list.subList(start, end)) edges.add(new Obj("Edge", "cursor", cursor(item), "node", item));
    return new Obj("Connection", "edges", edges, "pageInfo", new Obj("PageInfo", "hasNextPage", end < list.size(), "hasPreviousPage", start > 0));
  }

  private static String cursor(Obj item) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(("cursor:" + item.get("id")).getBytes(StandardCharsets.UTF_8));
  }

  /** The image URL named the way an image CDN names resized copies: name_450x450@2x.png. */
  private static String transformedSrc(DataFetchingEnvironment e) {
    String src = e.getGraphQlContext().get("base") + src(e).s("originalSrc");
    Integer w = e.getArgument("maxWidth"), h = e.getArgument("maxHeight"), scale = e.getArgument("scale");
    if (w != null && (w < 1 || w > 5760) || h != null && (h < 1 || h > 5760)) throw new Failure("maxWidth and maxHeight must be between 1 and 5760");
    if (scale != null && (scale < 1 || scale > 3)) throw new Failure("scale must be between 1 and 3");
    // The real API returns the URL of a resized image. Here only the file name changes, and the
    // /images route serves the same placeholder for a kind whatever size suffix the name carries,
    // so a client always gets the unscaled picture.
    String suffix = (w == null && h == null ? "" : "_" + (w == null ? "" : w) + "x" + (h == null ? "" : h)) + (scale != null && scale > 1 ? "@" + scale + "x" : "");
    int dot = src.lastIndexOf('.');
    return dot > src.lastIndexOf('/') ? src.substring(0, dot) + suffix + src.substring(dot) : src + suffix;
  }

  private static String join(String sep, Obj m, String... keys) {
    StringJoiner j = new StringJoiner(sep);
    for (String k : keys) if (m.get(k) != null && !m.s(k).isEmpty()) j.add(m.s(k));
    return j.length() == 0 ? null : j.toString();
  }

  // ---- HTTP ----

  private void handle(HttpExchange x) throws IOException {
    try {
      String path = x.getRequestURI().getPath();
      String[] p = path.substring(1).split("/");
      if (path.matches("/api(/[^/]+)?/graphql(\\.json)?")) graphql(x);
      else if (p.length >= 2 && p[0].equals("checkouts")) synchronized (data) { checkoutPage(x, p); }
      else if (p.length == 2 && p[0].equals("orders") || p.length == 3 && p[0].equals("account") && p[1].equals("orders")) {
        Obj o;
        synchronized (data) { o = data.orders.get(p[p.length - 1]); }
        if (o == null) send(x, 404, page("Order not found", ""));
        else send(x, 200, page("Order " + o.get("name"), "<p>Placed " + o.get("processedAt") + "</p>" + lines(o) + "<p><b>Total: " + o.get("totalPrice") + " " + o.get("currencyCode") + "</b></p>"));
      } else if (p.length == 2 && p[0].equals("policies")) {
        Obj pol = Arrays.asList(data.shop.o("privacyPolicy"), data.shop.o("termsOfService")).stream().filter(o -> o.get("_handle").equals(p[1])).findFirst().orElse(null);
        send(x, pol == null ? 404 : 200, pol == null ? page("Not found", "") : page(esc(pol.get("title")), "<p>" + esc(pol.get("body")) + "</p>"));
      } else if (p.length == 2 && p[0].equals("products")) {
        Obj pr = data.products.stream().filter(o -> o.get("handle").equals(p[1])).findFirst().orElse(null);
        send(x, pr == null ? 404 : 200, pr == null ? page("Not found", "") : page(esc(pr.get("title")), pr.get("descriptionHtml") + "<p>"
            + esc(pr.get("vendor")) + ", from " + pr.get("_price") + "</p><img alt=\"\" src=\"" + pr.<Obj>l("_images").get(0).get("originalSrc") + "\">"));
      } else if (p.length == 2 && p[0].equals("pages") && data.pages.containsKey(p[1])) {
        send(x, 200, page(esc(data.pages.o(p[1]).get("title")), "<p>" + esc(data.pages.o(p[1]).get("body")) + "</p>"));
      } else if (p.length == 2 && p[0].equals("images") && Set.of("product", "col", "slide", "banner", "logo").contains(p[1].split("[-_.]")[0])) {
        write(x, 200, "image/png", bytes("images/" + p[1].split("[-_.]")[0] + ".png"));
      } else send(x, 404, page("Not found", "<p>Nothing at " + esc(path) + "</p>"));
    } catch (RuntimeException e) {
      e.printStackTrace();
      send(x, 500, page("Error", "<p>" + esc(e) + "</p>"));
    } finally {
      x.close();
    }
  }

  @SuppressWarnings("unchecked")
  private void graphql(HttpExchange x) throws IOException {
    String token = x.getRequestHeaders().getFirst("X-Shopify-Storefront-Access-Token"), query = null, operation = null;
    Map<String, Object> variables = Map.of();
    if (token == null || token.isBlank()) {
      json(x, 401, "Missing or empty X-Shopify-Storefront-Access-Token header");
      return;
    }
    if (!x.getRequestMethod().equals("POST")) {
      json(x, 405, "Use POST");
      return;
    }
    String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), type = x.getRequestHeaders().getFirst("Content-Type");
    if (type != null && type.startsWith("application/graphql")) query = body;
    else try {
      JsonObject o = GSON.fromJson(body, JsonObject.class);
      if (o.has("query") && o.get("query").isJsonPrimitive()) query = o.get("query").getAsString();
      if (o.has("operationName") && o.get("operationName").isJsonPrimitive()) operation = o.get("operationName").getAsString();
      if (o.has("variables") && o.get("variables").isJsonObject()) variables = GSON.fromJson(o.get("variables"), Map.class);
    } catch (RuntimeException e) {
      json(x, 400, "Body is not a JSON object");
      return;
    }
    if (query == null || query.isBlank()) {
      json(x, 400, "No query given");
      return;
    }
    ExecutionInput in = ExecutionInput.newExecutionInput().query(query).operationName(operation).variables(variables)
        .graphQLContext(Map.of("base", base(x))).build();
    Map<String, Object> result;
    synchronized (data) { result = graphQL.execute(in).toSpecification(); }
    write(x, 200, "application/json", GSON.toJson(result));
  }

  /** /checkouts/T shows the checkout; /checkouts/T/complete records its order; /checkouts/T/thank_you confirms it. */
  private void checkoutPage(HttpExchange x, String[] p) throws IOException {
    Obj c = data.checkouts.get(p[1]);
    String customerToken = Objects.requireNonNullElse(query(x).get("customer_token"), Objects.requireNonNullElse(
        x.getRequestHeaders().getFirst("X-Shopify-Customer-Access-Token"), ""));
    Obj customer = data.customerByToken(customerToken);
    String step = p.length > 2 ? p[2] : "";
    if (c == null || p.length > 3 || !List.of("", "complete", "thank_you").contains(step)) {
      send(x, 404, page("Not found", "<p>No such checkout.</p>"));
      return;
    }
    if (customer != null) c.put("_customer", customer);
    Obj order = c.o("order");
    // Unlike a real checkout, completing here takes no payment (it passes null). A plain GET of
    // this link is enough to record the order.
    if (step.equals("complete")) {
      data.complete(c, customerToken, null);
      x.getResponseHeaders().set("Location", base(x) + "/checkouts/" + p[1] + "/thank_you");
      send(x, 303, page("Order complete", ""));
    } else if (step.equals("thank_you")) {
      send(x, order == null ? 404 : 200, order == null ? page("Not complete", "<p>This checkout is not complete.</p>") : page("Thank you",
          "<h2>Thank you for your order!</h2><p id=\"order-number\">Order " + order.get("name") + " is confirmed.</p><p><a href=\"/orders/"
              + order.get("_token") + "\">View order status</a></p>"));
    } else {
      String action = order != null ? "<p>Complete: order " + order.get("name") + ". <a href=\"/checkouts/" + p[1] + "/thank_you\">Confirmation</a></p>"
          : "<p><a id=\"complete-order\" href=\"/checkouts/" + p[1] + "/complete" + (customer == null ? "" : "?customer_token="
          + URLEncoder.encode(customerToken, StandardCharsets.UTF_8)) + "\">Complete order</a></p>";
      send(x, 200, page("Checkout", "<p>" + esc(data.shop.get("name")) + "</p>" + lines(c) + "<p>Subtotal: " + c.get("subtotalPrice")
          + "<br>Tax: " + c.get("totalTax") + "<br><b>Total: <span id=\"total\">" + c.get("totalPrice") + "</span></b></p>"
          + (c.get("email") == null ? "" : "<p>Email: " + esc(c.get("email")) + "</p>") + action));
    }
  }

  private static String lines(Obj owner) {
    StringBuilder b = new StringBuilder("<table>");
    for (Obj l : owner.<Obj>l("_lines")) {
      Obj v = l.o("variant");
      b.append("<tr><td>").append(esc(l.get("title"))).append(" (").append(esc(v.get("title"))).append(")</td><td>&times; ").append(l.get("quantity"))
          .append("</td><td>").append(v.d("price").multiply(BigDecimal.valueOf(l.i("quantity")))).append("</td></tr>");
    }
    return b.append("</table>").toString();
  }

  private static String page(String title, String body) {
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
        + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
  }

  private static String esc(Object o) {
    return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static String base(HttpExchange x) {
    String host = x.getRequestHeaders().getFirst("Host");
    return "http://" + (host != null ? host : "localhost:" + x.getLocalAddress().getPort());
  }

  private static Map<String, String> query(HttpExchange x) {
    Map<String, String> m = new HashMap<>();
    String q = x.getRequestURI().getRawQuery();
    if (q != null) for (String pair : q.split("&")) {
      String[] kv = pair.split("=", 2);
      if (kv.length == 2) m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
    }
    return m;
  }

  private static void json(HttpExchange x, int status, String message) throws IOException {
    write(x, status, "application/json", GSON.toJson(Map.of("errors", List.of(Map.of("message", message)))));
  }

  private static void send(HttpExchange x, int status, String html) throws IOException { write(x, status, "text/html", html); }

  private static void write(HttpExchange x, int status, String type, String text) throws IOException {
    write(x, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
  }

  private static void write(HttpExchange x, int status, String type, byte[] b) throws IOException {
    x.getResponseHeaders().set("Content-Type", type);
    x.sendResponseHeaders(status, b.length);
    x.getResponseBody().write(b);
  }
}
