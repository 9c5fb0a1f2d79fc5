// A stand-in for the Storefront API server, for local runs and tests.
// POST /api/graphql (also /api/<version>/graphql) runs {"query","variables"} with graphql-java over the
// schema storefront.graphqls and the example shop in shop.json (see ShopData). It also serves the pages
// its URLs point to: /checkouts/<token> (with a "Complete order" link to /checkouts/<token>/complete,
// which records the order and redirects to /checkouts/<token>/thank_you), /orders/<token>,
// /account/orders/<token>, /policies/<handle> and /products/<handle>.
// Run: java -cp <classpath> standin.storefront.StorefrontServer [port]   (default 8765)
package standin.storefront;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import graphql.ExecutionInput;
import graphql.GraphQL;
import graphql.GraphQLError;
import graphql.GraphqlErrorBuilder;
import graphql.execution.DataFetcherExceptionHandlerResult;
import graphql.language.FloatValue;
import graphql.language.IntValue;
import graphql.language.StringValue;
import graphql.schema.*;
import graphql.schema.idl.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import static standin.storefront.ShopData.get;

public final class StorefrontServer {
    public static final int DEFAULT_PORT = 8765;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final ShopData data;
    private final GraphQL graphQL;
    private final HttpServer http;
    private final ExecutorService pool;

    public static void main(String[] args) throws IOException {
        StorefrontServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Storefront stand-in listening on " + s.baseUrl() + "/api/graphql");
    }

    /** Starts a server with a fresh copy of the example shop; port 0 picks a free port. */
    public static StorefrontServer start(int port) throws IOException {
        return new StorefrontServer(port);
    }

    private StorefrontServer(int port) throws IOException {
        data = new ShopData(resource("shop.json"));
        graphQL = GraphQL.newGraphQL(schema(resource("storefront.graphqls")))
                .defaultDataFetcherExceptionHandler(p -> {
                    Throwable t = p.getException();
                    if (t instanceof java.util.concurrent.CompletionException && t.getCause() != null) t = t.getCause();
                    if (!(t instanceof ShopData.Failure)) t.printStackTrace();
                    GraphQLError e = GraphqlErrorBuilder.newError().message(t instanceof ShopData.Failure
                                    ? t.getMessage() : "Internal error: " + t)
                            .path(p.getPath()).location(p.getSourceLocation()).build();
                    return CompletableFuture.completedFuture(DataFetcherExceptionHandlerResult.newResult(e).build());
                }).build();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "storefront-standin");
            t.setDaemon(true);
            return t;
        });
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

    private static String resource(String name) throws IOException {
        try (InputStream in = StorefrontServer.class.getResourceAsStream("/" + name)) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return Files.readString(Path.of("stubs/data", name));
    }

    // ---- GraphQL schema and data fetchers ----

    private GraphQLSchema schema(String sdl) {
        RuntimeWiring.Builder w = RuntimeWiring.newRuntimeWiring()
                .scalar(scalar("Money", v -> v instanceof BigDecimal ? ((BigDecimal) v).setScale(2).toPlainString() : v.toString(),
                        v -> ShopData.money(v)))
                .scalar(scalar("DateTime", Object::toString, Object::toString))
                .scalar(scalar("URL", Object::toString, Object::toString))
                .scalar(scalar("HTML", Object::toString, Object::toString))
                .type("Node", t -> t.typeResolver(env -> env.getSchema().getObjectType((String) ((Map<?, ?>) env.getObject()).get("__t"))))
                .wiringFactory(new WiringFactory() {
                    @Override
                    public DataFetcher<?> getDefaultDataFetcher(FieldWiringEnvironment env) {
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
                    List<Map<String, Object>> list = new ArrayList<>(data.collections);
                    String q = e.getArgument("query");
                    if (q != null) list.removeIf(c -> !((String) c.get("title")).toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT)));
                    String key = e.getArgument("sortKey");
                    if ("TITLE".equals(key)) list.sort(Comparator.comparing(c -> (String) c.get("title")));
                    if ("UPDATED_AT".equals(key)) list.sort(Comparator.comparing(c -> (String) c.get("updatedAt")));
                    return connection(e, list);
                })
                .dataFetcher("node", e -> data.nodes.get((String) e.getArgument("id")))
                .dataFetcher("nodes", e -> {
                    List<String> ids = e.getArgument("ids");
                    if (ids.size() > 250) throw new ShopData.Failure("ids: too many ids requested (at most 250)");
                    List<Object> out = new ArrayList<>();
                    for (String id : ids) out.add(data.nodes.get(id));
                    return out;
                })
                .dataFetcher("customer", e -> data.customerByToken(e.getArgument("customerAccessToken")))
                .dataFetcher("productRecommendations", e -> data.recommendations(e.getArgument("productId"))));
        w.type("Shop", t -> t.dataFetcher("products", e ->
                connection(e, ShopData.sortProducts(data.search(data.products, e.getArgument("query")), e.getArgument("sortKey")))));
        w.type("Collection", t -> t.dataFetcher("products", e ->
                connection(e, ShopData.sortProducts(get(e.getSource(), "_products"), e.getArgument("sortKey")))));
        w.type("Product", t -> t
                .dataFetcher("images", e -> connection(e, get(e.getSource(), "_images")))
                .dataFetcher("variants", e -> connection(e, get(e.getSource(), "_variants"))));
        w.type("Image", t -> t.dataFetcher("transformedSrc", StorefrontServer::transformedSrc));
        w.type("Customer", t -> t
                .dataFetcher("displayName", e -> {
                    Map<String, Object> c = e.getSource();
                    String name = ((c.get("firstName") == null ? "" : c.get("firstName")) + " "
                            + (c.get("lastName") == null ? "" : c.get("lastName"))).trim();
                    return name.isEmpty() ? c.get("email") : name;
                })
                .dataFetcher("defaultAddress", e -> ShopData.findAddress(e.getSource(), get(e.getSource(), "_default")))
                .dataFetcher("addresses", e -> connection(e, ShopData.addresses(e.getSource())))
                .dataFetcher("orders", e -> {
                    List<Map<String, Object>> list = new ArrayList<>(ShopData.orders(e.getSource()));
                    String key = e.getArgument("sortKey");
                    if ("PROCESSED_AT".equals(key)) list.sort(Comparator.comparing(o -> (String) o.get("processedAt")));
                    if ("TOTAL_PRICE".equals(key)) list.sort(Comparator.comparing(o -> (BigDecimal) o.get("totalPrice")));
                    return connection(e, list);
                }));
        w.type("MailingAddress", t -> t
                .dataFetcher("name", e -> join(" ", e.getSource(), "firstName", "lastName"))
                .dataFetcher("formattedArea", e -> join(", ", e.getSource(), "city", "province", "country")));
        w.type("Order", t -> t.dataFetcher("lineItems", e -> connection(e, get(e.getSource(), "_lines"))));
        w.type("Checkout", t -> t.dataFetcher("lineItems", e -> connection(e, get(e.getSource(), "_lines"))));
        w.type("Mutation", t -> t
                .dataFetcher("customerAccessTokenCreate", e -> data.accessTokenCreate(e.getArgument("input")))
                .dataFetcher("customerCreate", e -> data.customerCreate(e.getArgument("input")))
                .dataFetcher("customerRecover", e -> data.customerRecover(e.getArgument("email")))
                .dataFetcher("customerUpdate", e -> data.customerUpdate(e.getArgument("customerAccessToken"), e.getArgument("customer")))
                .dataFetcher("customerAddressCreate", e -> data.addressCreate(e.getArgument("customerAccessToken"), e.getArgument("address")))
                .dataFetcher("customerAddressUpdate", e -> data.addressUpdate(e.getArgument("customerAccessToken"), e.getArgument("id"), e.getArgument("address")))
                .dataFetcher("customerAddressDelete", e -> data.addressDelete(e.getArgument("id"), e.getArgument("customerAccessToken")))
                .dataFetcher("customerDefaultAddressUpdate", e -> data.defaultAddressUpdate(e.getArgument("customerAccessToken"), e.getArgument("addressId")))
                .dataFetcher("checkoutCreate", e -> data.checkoutCreate(e.getArgument("input")))
                .dataFetcher("checkoutEmailUpdate", e -> data.checkoutEmailUpdate(e.getArgument("checkoutId"), e.getArgument("email")))
                .dataFetcher("checkoutShippingAddressUpdate", e -> data.checkoutShippingAddressUpdate(e.getArgument("shippingAddress"), e.getArgument("checkoutId")))
                .dataFetcher("checkoutCompleteWithCreditCard", e -> data.checkoutCompleteWithCreditCard(e.getArgument("checkoutId"), e.getArgument("payment"))));
        return new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(sdl), w.build());
    }

    private static GraphQLScalarType scalar(String name, Function<Object, String> out, Function<Object, Object> in) {
        return GraphQLScalarType.newScalar().name(name).coercing(new Coercing<Object, String>() {
            @Override
            public String serialize(Object v, graphql.GraphQLContext c, Locale l) { return out.apply(v); }

            @Override
            public Object parseValue(Object v, graphql.GraphQLContext c, Locale l) {
                try {
                    return in.apply(v);
                } catch (RuntimeException x) {
                    throw new CoercingParseValueException("Invalid " + name + ": " + v);
                }
            }

            @Override
            public Object parseLiteral(graphql.language.Value<?> v, graphql.execution.CoercedVariables vars, graphql.GraphQLContext c, Locale l) {
                Object raw = v instanceof StringValue ? ((StringValue) v).getValue() : v instanceof IntValue ? ((IntValue) v).getValue()
                        : v instanceof FloatValue ? ((FloatValue) v).getValue() : null;
                if (raw == null) throw new CoercingParseLiteralException("Invalid " + name + ": " + v);
                return parseValue(raw, c, l);
            }
        }).build();
    }

    /** A page of a list: first (required, at most 250) and after (a cursor from an earlier page), reverse. */
    private static Map<String, Object> connection(DataFetchingEnvironment e, List<Map<String, Object>> all) {
        Integer first = e.getArgument("first");
        String after = e.getArgument("after");
        if (first == null) throw new ShopData.Failure("you must provide one of first or last");
        if (first < 0 || first > 250) throw new ShopData.Failure("first: must be between 0 and 250");
        List<Map<String, Object>> list = new ArrayList<>(all);
        if (Boolean.TRUE.equals(e.getArgument("reverse"))) Collections.reverse(list);
        int start = 0;
        if (after != null) {
            int i = 0;
            while (i < list.size() && !cursor(list.get(i)).equals(after)) i++;
            if (i == list.size()) throw new ShopData.Failure("Invalid cursor for current pagination sort.");
            start = i + 1;
        }
        int end = Math.min(list.size(), start + first);
        List<Map<String, Object>> edges = new ArrayList<>();
        for (Map<String, Object> item : list.subList(start, end)) edges.add(ShopData.obj("Edge", "cursor", cursor(item), "node", item));
        return ShopData.obj("Connection", "edges", edges,
                "pageInfo", ShopData.obj("PageInfo", "hasNextPage", end < list.size(), "hasPreviousPage", start > 0));
    }

    private static String cursor(Map<String, Object> item) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(("cursor:" + item.get("id")).getBytes(StandardCharsets.UTF_8));
    }

    /** The image URL with a size suffix, as an image CDN names resized copies: name_450x450@2x.png. */
    private static String transformedSrc(DataFetchingEnvironment e) {
        String src = (String) ((Map<?, ?>) e.getSource()).get("originalSrc");
        Integer w = e.getArgument("maxWidth"), h = e.getArgument("maxHeight"), scale = e.getArgument("scale");
        if ((w != null && (w < 1 || w > 5760)) || (h != null && (h < 1 || h > 5760))) {
            throw new ShopData.Failure("maxWidth and maxHeight must be between 1 and 5760");
        }
        if (scale != null && (scale < 1 || scale > 3)) throw new ShopData.Failure("scale must be between 1 and 3");
        String suffix = (w == null && h == null ? "" : "_" + (w == null ? "" : w) + "x" + (h == null ? "" : h))
                + (scale != null && scale > 1 ? "@" + scale + "x" : "");
        int dot = src.lastIndexOf('.');
        return dot > src.lastIndexOf('/') ? src.substring(0, dot) + suffix + src.substring(dot) : src + suffix;
    }

    private static String join(String sep, Map<String, Object> m, String... keys) {
        StringJoiner j = new StringJoiner(sep);
        for (String k : keys) if (m.get(k) != null && !m.get(k).toString().isEmpty()) j.add(m.get(k).toString());
        return j.length() == 0 ? null : j.toString();
    }

    // ---- HTTP ----

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            String[] parts = path.substring(1).split("/");
            if (path.matches("/api(/[^/]+)?/graphql(\\.json)?")) {
                graphql(x);
            } else if (parts.length >= 2 && parts[0].equals("checkouts")) {
                checkoutPage(x, parts);
            } else if (parts.length == 2 && parts[0].equals("orders") || parts.length == 3 && parts[1].equals("orders") && parts[0].equals("account")) {
                orderPage(x, parts[parts.length - 1]);
            } else if (parts.length == 2 && parts[0].equals("policies")) {
                Map<String, Object> p = get(data.shop, parts[1].equals("privacy-policy") ? "privacyPolicy" : "termsOfService");
                if (p.get("handle").equals(parts[1])) send(x, 200, page((String) p.get("title"), "<p>" + esc(p.get("body")) + "</p>"));
                else send(x, 404, page("Not found", ""));
            } else if (parts.length == 2 && parts[0].equals("products")) {
                productPage(x, parts[1]);
            } else {
                send(x, 404, page("Not found", "<p>No page at " + esc(path) + "</p>"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, page("Error", "<p>" + esc(e) + "</p>"));
        } finally {
            x.close();
        }
    }

    @SuppressWarnings("unchecked")
    private void graphql(HttpExchange x) throws IOException {
        String token = x.getRequestHeaders().getFirst("X-Shopify-Storefront-Access-Token");
        if (token == null || token.isBlank()) {
            sendJson(x, 401, Map.of("errors", List.of(Map.of("message", "Missing or empty X-Shopify-Storefront-Access-Token header"))));
            return;
        }
        String query = null;
        Map<String, Object> variables = null;
        String operation = null;
        if (x.getRequestMethod().equals("POST")) {
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = x.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/graphql")) {
                query = body;
            } else {
                try {
                    JsonObject o = GSON.fromJson(body, JsonObject.class);
                    if (o != null && o.has("query") && !o.get("query").isJsonNull()) query = o.get("query").getAsString();
                    if (o != null && o.has("variables") && o.get("variables").isJsonObject()) variables = GSON.fromJson(o.get("variables"), Map.class);
                    if (o != null && o.has("operationName") && !o.get("operationName").isJsonNull()) operation = o.get("operationName").getAsString();
                } catch (RuntimeException e) {
                    sendJson(x, 400, Map.of("errors", List.of(Map.of("message", "Body is not valid JSON"))));
                    return;
                }
            }
        } else if (x.getRequestMethod().equals("GET")) {
            query = query(x).get("query");
        } else {
            sendJson(x, 405, Map.of("errors", List.of(Map.of("message", "Use POST"))));
            return;
        }
        if (query == null || query.isBlank()) {
            sendJson(x, 400, Map.of("errors", List.of(Map.of("message", "No query given"))));
            return;
        }
        ExecutionInput input = ExecutionInput.newExecutionInput().query(query).operationName(operation)
                .variables(variables == null ? Map.of() : variables)
                .graphQLContext(Map.of("base", base(x))).build();
        Map<String, Object> result;
        synchronized (data) {
            result = graphQL.execute(input).toSpecification();
        }
        sendJson(x, 200, result);
    }

    private void checkoutPage(HttpExchange x, String[] parts) throws IOException {
        Map<String, Object> c;
        String customerToken;
        synchronized (data) {
            c = data.checkouts.get(parts[1]);
            if (c == null) {
                send(x, 404, page("Checkout not found", "<p>There is no checkout " + esc(parts[1]) + ".</p>"));
                return;
            }
            customerToken = query(x).get("customer_token");
            if (customerToken == null) customerToken = x.getRequestHeaders().getFirst("X-Shopify-Customer-Access-Token");
            Map<String, Object> customer = data.customerByToken(customerToken);
            if (customer != null) c.put("_customer", customer);
            if (parts.length == 3 && parts[2].equals("complete")) {
                data.completeCheckout(c, customerToken, null);
                x.getResponseHeaders().set("Location", base(x) + "/checkouts/" + parts[1] + "/thank_you");
                send(x, 303, page("Order complete", ""));
                return;
            }
        }
        Map<String, Object> order = get(c, "order");
        StringBuilder b = new StringBuilder();
        if (parts.length == 3 && parts[2].equals("thank_you")) {
            if (order == null) {
                send(x, 404, page("Not complete", "<p>This checkout has not been completed.</p>"));
                return;
            }
            b.append("<h2>Thank you for your order!</h2><p id=\"order-number\">Order ").append(esc(order.get("name")))
                    .append(" is confirmed.</p><p><a href=\"/orders/").append(order.get("_token")).append("\">View order status</a></p>");
            send(x, 200, page("Thank you", b.toString()));
            return;
        }
        if (parts.length != 2) {
            send(x, 404, page("Not found", ""));
            return;
        }
        b.append("<p>").append(esc(data.shop.get("name"))).append("</p>").append(lineTable(get(c, "_lines")));
        b.append("<p>Subtotal: ").append(c.get("subtotalPrice")).append("<br>Tax: ").append(c.get("totalTax"))
                .append("<br><b>Total: <span id=\"total\">").append(c.get("totalPrice")).append("</span> ")
                .append(c.get("currencyCode")).append("</b></p>");
        if (c.get("email") != null) b.append("<p>Email: ").append(esc(c.get("email"))).append("</p>");
        if (order != null) {
            b.append("<p>This checkout is complete (order ").append(esc(order.get("name")))
                    .append(").</p><a href=\"/checkouts/").append(parts[1]).append("/thank_you\">Order confirmation</a>");
        } else {
            String q = customerToken != null && data.customerByToken(customerToken) != null
                    ? "?customer_token=" + java.net.URLEncoder.encode(customerToken, StandardCharsets.UTF_8) : "";
            b.append("<p><a id=\"complete-order\" href=\"/checkouts/").append(parts[1]).append("/complete").append(q)
                    .append("\" style=\"display:inline-block;padding:12px 24px;background:#222;color:#fff;text-decoration:none\">Complete order</a></p>");
        }
        send(x, 200, page("Checkout", b.toString()));
    }

    private void orderPage(HttpExchange x, String token) throws IOException {
        Map<String, Object> o;
        synchronized (data) {
            o = data.orders.get(token);
        }
        if (o == null) {
            send(x, 404, page("Order not found", ""));
            return;
        }
        send(x, 200, page("Order " + o.get("name"), "<p>Placed " + esc(o.get("processedAt")) + "</p>"
                + lineTable(get(o, "_lines")) + "<p><b>Total: " + o.get("totalPrice") + " " + o.get("currencyCode") + "</b></p>"));
    }

    private void productPage(HttpExchange x, String handle) throws IOException {
        for (Map<String, Object> p : data.products) {
            if (p.get("handle").equals(handle)) {
                send(x, 200, page(esc(p.get("title")), p.get("descriptionHtml") + "<p>" + esc(p.get("vendor")) + ", from "
                        + p.get("_price") + "</p><img alt=\"\" src=\"" + ((Map<?, ?>) ShopData.<List<?>>get(p, "_images").get(0)).get("originalSrc") + "\">"));
                return;
            }
        }
        send(x, 404, page("Not found", ""));
    }

    private static String lineTable(List<Map<String, Object>> lines) {
        StringBuilder b = new StringBuilder("<table>");
        for (Map<String, Object> l : lines) {
            Map<String, Object> v = get(l, "variant");
            b.append("<tr><td>").append(esc(l.get("title"))).append(" (").append(esc(v.get("title"))).append(")</td><td>&times; ")
                    .append(l.get("quantity")).append("</td><td>").append(((BigDecimal) v.get("price"))
                            .multiply(BigDecimal.valueOf((Integer) l.get("quantity")))).append("</td></tr>");
        }
        return b.append("</table>").toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body style=\"font-family:sans-serif\"><h1>" + title + "</h1>" + body + "</body></html>";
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
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void sendJson(HttpExchange x, int status, Object body) throws IOException {
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(x, status, GSON.toJson(body));
    }

    private static void send(HttpExchange x, int status, String html) throws IOException {
        x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        write(x, status, html);
    }

    private static void write(HttpExchange x, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }
}
