// Stand-in for the shop's web server (www.shop.example, www.vendor.example, api.example): serves the endpoints the app calls from shop-data.json, for tests and the start command.
package shopserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;
import javax.net.ssl.*;

/**
 * Loads /shopserver/shop-data.json once, indexes its users by cookie and its categories, stores
 * and goods by id, then serves HTTPS on port 443 and HTTP on port 80 from daemon threads through
 * handle. handle merges query and form-body fields into one map, with the body winning on
 * duplicates, finds the user from the yxsid cookie and routes on the path plus the t field. An
 * unknown route answers 404, and a runtime exception while routing answers 500 with its text. List
 * replies are paged, so pageindex 2 with pagesize 10 gives the 11th to 20th rows.
 */
public final class ShopServer {

    private static final String UPLOAD = "https://www.shop.example/upload/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<Integer, String> DEVICE_TOKENS = new ConcurrentHashMap<Integer, String>();
    private static final Map<String, User> USERS_BY_COOKIE = new HashMap<String, User>();
    private static final Map<String, Category> CATEGORIES = new HashMap<String, Category>();
    private static final Map<Integer, Store> STORES = new HashMap<Integer, Store>();
    private static final Map<Integer, Item> GOODS = new HashMap<Integer, Item>();
    private static Data data;
    private static boolean started;

    // The shape of shop-data.json.
    static class Data { List<User> users; List<Category> categories; List<Item> goods; List<Store> stores; List<Group> groups; List<Order> orders; }
    static class User { int id; String name; String cookie; }
    static class Category { int id; String name; }
    static class Item { int id; int cat; String title; double price; }
    static class Store { int id; String name; String tags; int cat; int group; String address; int nums; List<Integer> hot; }
    static class Group { int id; String name; String logo; int firstEdgeId; List<List<String>> points; }
    static class Order { String serial; int uid; String addtime; double courice; int orderIndex; JsonObject addrs; List<StoreOrder> stores; }
    static class StoreOrder { int store; List<Line> goods; }
    static class Line { String title; int quantity; double price; }

    /** An answer: HTTP status and JSON body. */
    static class Reply {
        final int status;
        final JsonElement body;
        Reply(int status, JsonElement body) { this.status = status; this.body = body; }
    }

    /** Starts the HTTPS (443) and HTTP (80) servers once; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try (InputStream in = ShopServer.class.getResourceAsStream("/shopserver/shop-data.json")) {
            if (in == null) {
                throw new IllegalStateException("/shopserver/shop-data.json is not on the class path");
            }
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
            data.users.forEach(u -> USERS_BY_COOKIE.put(u.cookie, u));
            data.categories.forEach(c -> CATEGORIES.put(String.valueOf(c.id), c));
            data.stores.forEach(s -> STORES.put(s.id, s));
            data.goods.forEach(g -> GOODS.put(g.id, g));

            ExecutorService executor = Executors.newCachedThreadPool(r -> daemon(r, "shopserver"));
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
            for (HttpServer server : new HttpServer[] {https, http}) {
                server.createContext("/", ShopServer::handle);
                server.setExecutor(executor);
            }
            // A server's dispatcher thread inherits the daemon flag of the thread that starts it.
            Thread starter = daemon(() -> { https.start(); http.start(); }, "shopserver-start");
            starter.start();
            starter.join();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("the shop server did not start", e);
        }
    }

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }

    /** The last device token stored through t=3 for that user, or null. */
    public static String deviceTokenOf(int uid) {
        return DEVICE_TOKENS.get(uid);
    }

    private static SSLContext sslContext() throws Exception {
        // The build makes the key (target/test.p12) and names it in these settings.
        String path = Objects.requireNonNull(System.getProperty("shopserver.keystore"), "system property shopserver.keystore is not set");
        char[] pass = System.getProperty("shopserver.storepass", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        // No provider named: inside Robolectric the first provider is Conscrypt, and a SunJSSE server resets handshakes.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> params = new HashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .lines().collect(Collectors.joining("&")), params);
            List<String> cookies = exchange.getRequestHeaders().get("Cookie");
            User user = userOf(cookies == null ? null : String.join(";", cookies));
            reply = route(exchange.getRequestURI().getPath() + "?t=" + params.get("t"), params, user);
        } catch (RuntimeException e) {
            reply = new Reply(500, obj("msg", String.valueOf(e)));
        }
        byte[] bytes = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Reply route(String route, Map<String, String> params, User user) {
        switch (route) {
            case "/ashx/courier_api.ashx?t=7":
                return user == null ? state0(200, "用户未登录") : new Reply(200, obj("state", user.id, "parma", user.name));
            case "/ashx/courier_api.ashx?t=3":
                String token = params.get("deviceToken");
                if (user == null || token == null || token.trim().isEmpty()) {
                    return state0(200, user == null ? "用户未登录" : "设备码为空");
                }
                DEVICE_TOKENS.put(user.id, token);
                return new Reply(200, obj("state", user.id, "msg", "ok"));
            case "/ashx/ucenter_handler.ashx?t=80":
                return user == null ? state0(401, "用户未登录") : order(user, params.get("orderno"));
            case "/ashx/goods.ashx?t=store_goods_list":
                return goodsPage(params);
            case "/ashx/appJson.ashx?t=16":
                return storesPage(params);
            case "/ashx/appJson.ashx?t=10":
                return groupsNear(params);
            default:
                return new Reply(404, obj("msg", "not found"));
        }
    }

    /** The user's order with that serial number; the amounts are summed from its goods. */
    static Reply order(User user, String serial) {
        for (Order o : data.orders) {
            if (o.uid != user.id || !o.serial.equals(serial)) {
                continue;
            }
            BigDecimal total = BigDecimal.ZERO;
            JsonArray orderlist = new JsonArray();
            for (StoreOrder so : o.stores) {
                BigDecimal amount = BigDecimal.ZERO;
                JsonArray lines = new JsonArray();
                for (Line line : so.goods) {
                    amount = amount.add(BigDecimal.valueOf(line.price).multiply(BigDecimal.valueOf(line.quantity)));
                    lines.add(obj("title", line.title, "quantity", line.quantity, "sell_price", line.price));
                }
                JsonObject store = obj("id", so.store, "store_name", STORES.get(so.store).name);
                orderlist.add(obj("amount", round(amount), "storeModel", store, "goodslist", lines));
                total = total.add(amount);
            }
            JsonObject model = obj("serialnumber", o.serial, "addtime", o.addtime, "amount", round(total),
                    "courice", o.courice, "amountsum", round(total.add(BigDecimal.valueOf(o.courice))),
                    "orderIndex", o.orderIndex, "addrs", o.addrs);
            return new Reply(200, obj("model", model, "orderlist", orderlist));
        }
        return state0(404, "订单不存在");
    }

    static Reply goodsPage(Map<String, String> params) {
        Category category = CATEGORIES.get(params.get("catid"));
        if (category == null) {
            return new Reply(404, obj("msg", "分类不存在"));
        }
        JsonArray all = new JsonArray();
        for (Item item : data.goods) {
            if (item.cat == category.id) {
                JsonArray pictures = new JsonArray();
                pictures.add(obj("id", item.id * 10 + 1, "smallpic", UPLOAD + "goods/" + item.id + "_s.jpg"));
                JsonObject storeGoods = obj("id", item.id, "title", item.title, "saleprices", item.price);
                JsonObject model = obj("goodsCatname", category.name, "goodsPictures", pictures, "storeGoods", storeGoods);
                all.add(obj("id", item.id, "pic", UPLOAD + "goods/" + item.id + ".jpg", "goodsModel", model));
            }
        }
        return new Reply(200, page(all, params));
    }

    static Reply storesPage(Map<String, String> params) {
        JsonArray all = new JsonArray();
        for (Store s : data.stores) {
            JsonArray hot = new JsonArray();
            for (int id : s.hot.subList(0, Math.min(3, s.hot.size()))) {
                hot.add(obj("id", id, "saleprices", GOODS.get(id).price, "pic", UPLOAD + "goods/" + id + ".jpg"));
            }
            all.add(obj("id", s.id, "store_name", s.name, "logo", UPLOAD + "store/" + s.id + ".png",
                    "search_tags", s.tags, "cat_id", s.cat, "groupid", s.group, "address", s.address,
                    "nums", s.nums, "storegoods", hot));
        }
        return new Reply(200, page(all, params));
    }

    /** The store groups whose outline's bounding box, grown by 0.05 degrees, holds the point lat/lng. */
    static Reply groupsNear(Map<String, String> params) {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(params.get("lat").trim());
            lng = Double.parseDouble(params.get("lng").trim());
        } catch (RuntimeException e) {
            lat = lng = Double.NaN;
        }
        if (!Double.isFinite(lat + lng)) {
            return new Reply(400, obj("msg", "缺少坐标"));
        }
        JsonArray result = new JsonArray();
        for (Group group : data.groups) {
            double minLng = 180, maxLng = -180, minLat = 90, maxLat = -90;
            JsonArray ptlist = new JsonArray();
            for (int i = 0; i < group.points.size(); i++) {
                List<String> p = group.points.get(i);
                minLng = Math.min(minLng, Double.parseDouble(p.get(0)));
                maxLng = Math.max(maxLng, Double.parseDouble(p.get(0)));
                minLat = Math.min(minLat, Double.parseDouble(p.get(1)));
                maxLat = Math.max(maxLat, Double.parseDouble(p.get(1)));
                if (i + 1 < group.points.size()) {
                    List<String> q = group.points.get(i + 1);
                    ptlist.add(obj("id", group.firstEdgeId + i, "startlng", p.get(0), "startlat", p.get(1),
                            "endlng", q.get(0), "endlat", q.get(1), "storeid", 0, "groupid", group.id));
                }
            }
            if (lng >= minLng - 0.05 && lng <= maxLng + 0.05 && lat >= minLat - 0.05 && lat <= maxLat + 0.05) {
                result.add(obj("id", group.id, "group_name", group.name, "logo", group.logo, "ptlist", ptlist));
            }
        }
        return new Reply(200, result);
    }

    /** Page pageindex (1-based) of size pagesize of the rows, as {"rows":[...],"total":N}. */
    static JsonObject page(JsonArray all, Map<String, String> params) {
        long size = positive(params.get("pagesize"), 10);
        long from = (positive(params.get("pageindex"), 1) - 1) * size;
        JsonArray rows = new JsonArray();
        for (long i = from; i < all.size() && i < from + size; i++) {
            rows.add(all.get((int) i));
        }
        return obj("rows", rows, "total", all.size());
    }

    /** A positive whole number from a parameter, or the fallback when it is missing or not one. */
    static long positive(String value, long fallback) {
        try {
            long n = Long.parseLong(value.trim());
            return n > 0 && n < Integer.MAX_VALUE ? n : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The user whose session cookie yxsid is in the Cookie header ("a=1; yxsid=..."), or null. */
    static User userOf(String cookieHeader) {
        for (String pair : cookieHeader == null ? new String[0] : cookieHeader.split(";")) {
            String[] nameValue = pair.trim().split("=", 2);
            if (nameValue.length == 2 && nameValue[0].equals("yxsid") && USERS_BY_COOKIE.containsKey(nameValue[1].trim())) {
                return USERS_BY_COOKIE.get(nameValue[1].trim());
            }
        }
        return null;
    }

    static Reply state0(int status, String msg) {
        return new Reply(status, obj("state", 0, "msg", msg));
    }

    /** A JSON object from name, value, name, value, ... in that order. */
    static JsonObject obj(Object... namesAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            o.add((String) namesAndValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return o;
    }

    static double round(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Adds the fields of an application/x-www-form-urlencoded string (a query or a body) to params. */
    static void parseForm(String form, Map<String, String> params) {
        for (String pair : form == null ? new String[0] : form.split("&")) {
            if (!pair.isEmpty()) {
                String[] nameValue = pair.split("=", 2);
                params.put(decode(nameValue[0]), nameValue.length == 2 ? decode(nameValue[1]) : "");
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
