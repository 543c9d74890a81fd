/*
 * Loads the data file once, making each user.<uid> entry an account. Then start binds a JDK
 * HttpServer to a free loopback port and sends every path to handle. Handle merges query, form or
 * multipart fields into one sorted map, logs the request and lets answer pick a reply by path: a
 * Map goes out as JSON, a String as an HTML page, bytes as a file and null as a 404. Logins put a
 * new token in tokens and set a cookie. The pay page, receipt and paidOrders tie an order to its
 * result page.
 */
package com.dorsator.server;

// Stand-in for the game's SDK server (the HttpURL paths), not the real service: a plain HTTP server
// on 127.0.0.1 that answers from the request's form fields, its users kept in memory, and the data
// file beside it (sdk-server.properties). Point the SDK at it with -Dgbsdk.host=<the start() URL>.

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SdkServer {
    /** One request as received: its path and its form fields (query, form body or multipart). */
    public static class Request {
        public final String path;
        public final Map<String, String> fields;

        Request(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    private static class User {
        String uid, name, password, type, thirdId;
    }

    /** Every request received, in order, and the fields of each stats request. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> stats = new CopyOnWriteArrayList<>();
    /** The data file's values; a test may change one before the request that reads it. */
    public final Properties data = new Properties();

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextId = new AtomicInteger(200001);
    private HttpServer server;
    private String base;

    public SdkServer() throws IOException {
        this(Paths.get("stubs/com/dorsator/server/sdk-server.properties"));
    }

    public SdkServer(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, UTF_8)) {
            data.load(reader);
        }
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("user.")) {
                List<String> v = list(key);
                // The key suffix is the uid and the value is "name, password". For example,
                // user.100=alice, secret gives uid 100, name alice and password secret. A value
                // with fewer than two items throws IndexOutOfBoundsException while loading.
                addUser(key.substring(5), v.get(0), v.get(1), "GameBegin", null);
            }
        }
    }

    /** Starts on a free port and returns the base URL, e.g. "http://127.0.0.1:40123". */
    public String start() throws IOException {
        // Port 0 lets the system choose a free port. Start must run before any request, since base
        // is read while building URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = args.length > 0 ? new SdkServer(Paths.get(args[0])) : new SdkServer();
        System.out.println(server.start());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> f = new TreeMap<>();
        form(ex.getRequestURI().getRawQuery(), f);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map.Entry<String, byte[]> file = null;
        if (type.startsWith("multipart/form-data")) {
            // The boundary is cut from the header with or without quotes. For example,
            // multipart/form-data; boundary="xy" gives xy.
            file = multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), f);
        } else {
            form(new String(body, UTF_8), f);
        }
        requests.add(new Request(path, f));
        Object out = answer(ex, path, f, file);
        if (out instanceof Map) {
            send(ex, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(out).getBytes(UTF_8));
        } else if (out instanceof String) {
            send(ex, "text/html; charset=utf-8", ((String) out).getBytes(UTF_8));
        } else if (out instanceof byte[]) {
            String guess = URLConnection.guessContentTypeFromName(path);
            send(ex, guess != null ? guess : "application/octet-stream", (byte[]) out);
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    private Object answer(HttpExchange ex, String path, Map<String, String> f, Map.Entry<String, byte[]> file) throws IOException {
        String uid = f.getOrDefault("uid", "");
        User user = users.get(uid);
        switch (path) {
            case "/sdk/service-config.api":
                return ok("config", omit(obj("facebookId", get("config.facebookId"),
                        "view", omit(obj("margin", list("config.viewMargin"))),
                        "hidePayPage", Boolean.valueOf(get("config.hidePayPage")),
                        "language", f.getOrDefault("lang", ""),
                        "publisher", get("config.publisher"),
                        "copyrightIssue", Integer.valueOf(get("config.copyrightIssue")),
                        "testUsers", list("config.testUsers"),
                        "loginList", list("config.loginList"),
                        "productIdSet", list("config.productIdSet"),
                        "AppsFlyer", obj("devKey", get("config.appsFlyer.devKey")),
                        "tyrantdb", obj("appId", get("config.tyrantdb.appId"), "channel", get("config.tyrantdb.channel"),
                                "tapdbDebug", Boolean.valueOf(get("config.tyrantdb.tapdbDebug"))),
                        "google", obj("base64", get("config.google.base64")),
                        "payCloseType", Integer.valueOf(get("config.payCloseType")),
                        "lanrevan", obj("secret", get("config.lanrevan.secret"), "productId", get("config.lanrevan.productId")),
                        "bulletinUrl", base + "/sdk/bulletin.html?timestamp=" + get("config.bulletinTimestamp"),
                        "debug", Boolean.valueOf(get("config.debug")))));
            case "/sdk/service-updates.api":
                return ok("update", obj("version", get("update.version"), "download", base + "/sdk/download.html",
                        "force", get("update.force"), "text", obj("hint", get("update.hint"),
                                "download", get("update.download"), "ok", get("update.ok"), "later", get("update.later"))));
            case "/sdk/service-init.api":
                List<Object> menu = new ArrayList<>();
                for (String key : list("menu.keys")) {
                    List<String> v = list("menu." + key);
                    menu.add(obj("key", key, "title", v.get(0), "icon", base + "/sdk/icon/" + key + ".png",
                            "href", base + "/sdk/page.html?key=" + key + "&uid=" + uid, "time", v.get(1),
                            "langs", f.getOrDefault("lang", ""), "tms_effect", v.get(1), "tms_expire", "0"));
                }
                return ok("menu", obj("view", obj("margin", list("menu.viewMargin")),
                        "show", Boolean.valueOf(get("menu.show")), "menu", menu));
            case "/sdk/sign-guestLoginApi.api": {
                String device = f.getOrDefault("deviceId", "");
                if (device.isEmpty())
                    return error(1000, "The device id is missing");
                // The same device id always gives the same guest name, its hashCode in base 36
                // plus .QL. So repeat guest logins reuse the account that byName finds, ignoring
                // case.
                String name = "G" + Integer.toUnsignedString(device.hashCode(), 36) + ".QL";
                User guest = byName(name);
                return login(ex, guest != null ? guest : addUser(newUid(), name, null, "Guest", null), "Guest login success");
            }
            case "/sdk/sign-registerApi.api": {
                String name = f.getOrDefault("userName", "");
                if (name.isEmpty() || f.getOrDefault("password", "").isEmpty())
                    return error(1000, "User name and password are required");
                if (byName(name) != null)
                    return error(1001, "The user name " + name + " is already taken");
                return login(ex, addUser(newUid(), name, f.get("password"), "GameBegin", null), "Register success");
            }
            case "/sdk/sign-inApi.api": {
                User found = byName(f.getOrDefault("userName", ""));
                if (found == null)
                    return error(1002, "This user does not exist");
                if (found.password == null || !found.password.equals(f.get("password")))
                    return error(1003, "Wrong password");
                return login(ex, found, "Login success");
            }
            case "/sdk/sign-token.api":
                // The token is valid only when it maps to the same uid the request sends and that
                // uid is a known user.
                return user != null && uid.equals(tokens.get(f.getOrDefault("token", ""))) ? ok("Token valid", null) : error(1004, "The login has expired, please log in again");
            case "/sdk/sign-out.api":
                return tokens.remove(f.getOrDefault("token", ""), uid) ? ok("Logout success", null) : error(1004, "Not logged in");
            case "/sdk/sign-forgetSendEmailApi.api": {
                String email = f.getOrDefault("email", "");
                return !email.isEmpty() && byName(email) != null ? ok("A mail to reset the password was sent to " + email, null) : error(1005, "This e-mail is not registered");
            }
            case "/sdk/sign-FBLoginApi.api":
                return thirdParty(ex, "Facebook", f.get("userId"), null, false, user);
            case "/sdk/sign-googleSdkApi.api":
                return thirdParty(ex, "GooglePlay", f.get("playerId"), f.get("displayName"), false, user);
            case "/sdk/sign-lineLoginApi.api":
                return thirdParty(ex, "Line", f.get("playId"), f.get("playName"), false, user);
            case "/sdk/sign-twitterLoginApi.api":
                return thirdParty(ex, "Twitter", f.get("userId"), f.get("userName"), false, user);
            case "/sdk/sign-bindApi.api": {
                if (user == null || !user.name.endsWith(".QL"))
                    return error(1007, "Only a guest account can be bound");
                String name = f.getOrDefault("account", "");
                if (name.isEmpty() || f.getOrDefault("password", "").isEmpty())
                    return error(1000, "Account and password are required");
                if (byName(name) != null)
                    return error(1001, "The user name " + name + " is already taken");
                user.name = name;
                user.password = f.get("password");
                user.type = "GameBegin";
                return login(ex, user, "Bind success");
            }
            case "/sdk/sign-FBLoginBindApi.api":
                return thirdParty(ex, "Facebook", f.get("userId"), null, true, user);
            case "/sdk/sign-googleBindSdkApi.api":
                return thirdParty(ex, "GooglePlay", f.get("playerId"), f.get("displayName"), true, user);
            case "/sdk/sign-lineBindApi.api":
                return thirdParty(ex, "Line", f.get("playId"), f.get("playName"), true, user);
            case "/sdk/sign-twitterBindApi.api":
                return thirdParty(ex, "Twitter", f.get("userId"), f.get("userName"), true, user);
            case "/sdk/sign-adminLoginApi.api": {
                if (!list("config.testUsers").contains(uid))
                    return error(1008, "Only a test user may log in as another user");
                User target = users.get(f.getOrDefault("userUid", ""));
                return target == null ? error(1002, "This user does not exist") : login(ex, target, "Manager login success");
            }
            case "/sdk/stats.api":
                stats.add(f);
                return ok("Recorded " + f.get("action"), null);
            case "/pay/receipt-googleWalletApi.api":
                return receipt(f);
            case "/sdk/service-upload.api": {
                if (file == null)
                    return error(1000, "No file was sent");
                String name = nextId.getAndIncrement() + "-" + Paths.get(file.getKey()).getFileName();
                files.put(name, file.getValue());
                return ok("Upload success", obj("url", base + "/sdk/uploads/" + name));
            }
            case "/sdk/pay.html":
                return payPage(f);
            case "/sdk/bulletin.html":
                return page("Bulletin", "<p>" + html(get("config.bulletinText")) + "</p>");
            case "/sdk/download.html":
                return page("Download", "<p>Version " + html(get("update.version")) + " of the game.</p>");
            case "/sdk/page.html": {
                String key = f.getOrDefault("key", "");
                return data.getProperty("menu." + key) == null ? null : page(list("menu." + key).get(0), "<p>User " + html(uid) + "</p>"
                        + "<button onclick=\"GBSDK.uploadImage('" + js(key) + "', function(code, body) { document.getElementById('upload').textContent = code + ' ' + body; })\">Upload image</button>"
                        + "<p id=\"upload\"></p><button onclick=\"GBSDK.afterLogout()\">Log out</button>");
            }
            default:
                if (path.startsWith("/sdk/uploads/"))
                    return files.get(path.substring(13));
                if (path.startsWith("/sdk/icon/") && path.endsWith(".png") && data.getProperty("menu." + path.substring(10, path.length() - 4)) != null)
                    return icon(list("menu." + path.substring(10, path.length() - 4)).get(2));
                return null;
        }
    }

    /** A third-party login (the user keyed by type and id) or, with bind, the bind of the guest user. */
    private Object thirdParty(HttpExchange ex, String type, String id, String name, boolean bind, User user) {
        if (id == null || id.isEmpty())
            return error(1000, "The " + type + " user id is missing");
        User found = null;
        for (User u : users.values()) {
            if (type.equals(u.type) && id.equals(u.thirdId))
                found = u;
        }
        if (!bind)
            return login(ex, found != null ? found : addUser(newUid(), name != null ? name : type + "_" + id, null, type, id), "Login success");
        if (user == null || !user.name.endsWith(".QL"))
            return error(1007, "Only a guest account can be bound");
        if (found != null)
            return error(1006, "This " + type + " account is already bound to another user");
        user.name = name != null ? name : type + "_" + id;
        user.type = type;
        user.thirdId = id;
        return login(ex, user, "Bind success");
    }

    /** Accepts a receipt whose purchase data and base64 signature are present and well formed. */
    private Object receipt(Map<String, String> f) {
        String purchase = f.getOrDefault("purchaseData", "");
        String topupId = "";
        String message;
        try {
            JsonObject json = JsonParser.parseString(purchase).getAsJsonObject();
            topupId = json.has("developerPayload") ? json.get("developerPayload").getAsString() : "";
            Base64.getDecoder().decode(f.getOrDefault("purchaseSign", ""));
            message = json.has("productId") && !f.getOrDefault("purchaseSign", "").isEmpty() ? null : "The purchase has no product or signature";
        } catch (RuntimeException e) {
            message = "The receipt has no well-formed purchase data or signature";
        }
        // An order counts as paid only with status 1 and an accepted receipt. Its key is the
        // developerPayload, which the pay page later looks up as topupId.
        if (message == null && "1".equals(f.get("status")))
            paidOrders.add(topupId);
        return obj("status", message == null, "data", obj("message", message == null ? "Receipt accepted" : message, "topupId", topupId));
    }

    /** The pay page makes an order; with topupId it shows the order's result to the page's bridge. */
    private String payPage(Map<String, String> f) {
        String order = f.get("topupId");
        if (order != null) {
            boolean paid = paidOrders.contains(order);
            return page(paid ? "Paid" : "Not paid", "<script>" + (paid ? "GBSDK.onChargeSuccess('" + js(order) + "');"
                    : "GBSDK.onChargeFailed('" + js(order) + "', 'not paid');") + "</script>");
        }
        String product = f.getOrDefault("productId", "");
        order = "T" + nextId.getAndIncrement();
        List<String> item = list("product." + product); // name, amount, currency
        if (item.size() < 3)
            item = Arrays.asList(product, "0", "USD");
        // Single quotes are escaped in advance because this text sits inside the single-quoted
        // third argument of GBSDK.GoogleWallet in an onclick.
        String after = "location.href=\\'" + base + "/sdk/pay.html?topupId=" + order + "\\'";
        return page("Pay", "<p>" + html(product) + " for user " + html(f.get("uid")) + " on server " + html(f.get("serverId")) + ", order " + order + "</p>"
                + "<button onclick=\"GBSDK.onChargeRequest('" + order + "', '" + js(product) + "', '" + js(item.get(0)) + "', '" + js(item.get(1)) + "', '" + js(item.get(2)) + "', '" + js(f.getOrDefault("callback", "")) + "');"
                + " GBSDK.GoogleWallet('" + js(product) + "', '" + order + "', '" + after + "')\">Google Play</button>"
                + "<button onclick=\"GBSDK.closeWindow()\">Cancel</button>");
    }

    private Map<String, Object> login(HttpExchange ex, User u, String message) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.uid);
        ex.getResponseHeaders().add("Set-Cookie", "gbsdk_token=" + token + "; Path=/");
        boolean email = u.name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        return ok(message, obj("uid", u.uid, "username", u.name, "token", token, "cookie", u.uid + "|" + u.name + "|" + (email ? 1 : 0) + "|" + token));
    }

    /** The config (or its view) without the blocks that config.omit names, as a server that leaves them out. */
    private Map<String, Object> omit(Map<String, Object> config) {
        config.keySet().removeAll(list("config.omit"));
        return config;
    }

    private User addUser(String uid, String name, String password, String type, String thirdId) {
        User u = new User();
        u.uid = uid;
        u.name = name;
        u.password = password;
        u.type = type;
        u.thirdId = thirdId;
        users.put(uid, u);
        return u;
    }

    private User byName(String name) {
        for (User u : users.values()) {
            if (u.name.equalsIgnoreCase(name))
                return u;
        }
        return null;
    }

    private String newUid() {
        return "" + nextId.getAndIncrement();
    }

    private String get(String key) {
        return data.getProperty(key, "");
    }

    private List<String> list(String key) {
        // For example, "a , b" gives [a, b]. A missing or empty key gives an empty list, so
        // callers that index into it can throw.
        return get(key).isEmpty() ? new ArrayList<>() : Arrays.asList(get(key).trim().split("\\s*,\\s*"));
    }

    private static Map<String, Object> ok(String message, Object data) {
        return obj("code", 1, "message", message, "data", data);
    }

    private static Map<String, Object> error(int code, String message) {
        return obj("code", code, "message", message);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h3>"
                + html(title) + "</h3>" + body + "</body></html>";
    }

    private static String html(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String js(String s) {
        // Escapes backslashes and quotes for a single-quoted JavaScript string, then HTML-escapes
        // the result for the attribute around it.
        return html(s.replace("\\", "\\\\").replace("'", "\\'"));
    }

    private static byte[] icon(String colour) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(colour));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> f) {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                f.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** Reads the parts into f (a file part as its file name) and returns the file's name and bytes. */
    private static Map.Entry<String, byte[]> multipart(byte[] body, String boundary, Map<String, String> f) {
        Map.Entry<String, byte[]> file = null;
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(head < 0 ? "" : part.substring(0, head));
            if (!m.find())
                continue;
            // Strips the CRLF before the next boundary. The ISO-8859-1 round trip keeps file bytes
            // intact, and text fields are then re-read as UTF-8.
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (m.group(3) != null) {
                f.put(m.group(1), m.group(3));
                file = new AbstractMap.SimpleEntry<>(m.group(3), value.getBytes(ISO_8859_1));
            } else {
                f.put(m.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
            }
        }
        return file;
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
