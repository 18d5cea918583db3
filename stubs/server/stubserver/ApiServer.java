// A stand-in for the app's HTTP API server: it keeps users, codes, tokens, quotas and orders in memory
// and computes every reply from that state, the settings file and the request.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class ApiServer {

    /** One endpoint: the request (JSON body or query parameters) in, the reply object out. */
    interface Endpoint {
        JsonObject handle(JsonObject request) throws Exception;
    }

    private static final String STOPPER = "stubserver.stop";
    private static ApiServer running;

    public final int port;
    public final String baseUrl;
    /** The parsed settings file; tests may change it (a channel's status, its pay_version, ...). */
    public volatile JsonObject settings;

    public final Map<String, User> usersByMobile = new ConcurrentHashMap<>();
    public final Map<String, User> usersByDevice = new ConcurrentHashMap<>();
    public final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    /** The last code sent to each mobile, as the SMS gateway would deliver it. */
    public final Map<String, SmsCode> codes = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Recorded requests by endpoint name: userFeedback, setCount, requestUserEdit, requestExchange, ... */
    public final Map<String, List<JsonObject>> records = new ConcurrentHashMap<>();

    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final String settingsPath;
    private byte[] avatarPng;
    private HttpServer http;
    private int nextUserId = 1;

    private ApiServer(int port, String settingsPath) throws IOException {
        this.port = port;
        this.baseUrl = "http://localhost:" + port + "/";
        this.settingsPath = settingsPath;
        this.settings = loadSettings();
        new AccountEndpoints(this).register(endpoints);
        new InfoEndpoints(this).register(endpoints);
        new PayEndpoints(this).register(endpoints);
    }

    /** Starts the server once for this class loader and returns it; later calls return the same one. */
    public static synchronized ApiServer start() {
        try {
            if (running == null) {
                running = new ApiServer(Integer.getInteger("api.port", 8189),
                        System.getProperty("api.settings", "stubs/server/settings.json"));
            }
            if (running.http == null) {
                // A copy of this class loaded by another class loader in this JVM gives the port up to this one.
                Object other = System.getProperties().get(STOPPER);
                if (other instanceof Runnable) {
                    ((Runnable) other).run();
                }
                running.listen();
                System.getProperties().put(STOPPER, (Runnable) running::stop);
            }
            return running;
        } catch (IOException e) {
            throw new IllegalStateException("stub API server did not start: " + e, e);
        }
    }

    public static void main(String[] args) {
        ApiServer server = start();
        System.out.println("stub API server on " + server.baseUrl + " (settings " + server.settingsPath + ")");
    }

    /** Forgets all users, codes, orders and records and reads the settings file again. */
    public synchronized void reset() throws IOException {
        usersByMobile.clear();
        usersByDevice.clear();
        usersByToken.clear();
        codes.clear();
        orders.clear();
        records.clear();
        settings = loadSettings();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void listen() throws IOException {
        avatarPng = makeAvatar();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    private JsonObject loadSettings() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(settingsPath)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("http://localhost:8189/", baseUrl)).getAsJsonObject();
    }

    private static byte[] makeAvatar() throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3F, 0x8E, 0xF7));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String note = "";
        try {
            if (path.startsWith("/api/")) {
                Endpoint endpoint = endpoints.get(path.substring(5));
                JsonObject reply;
                if (endpoint == null) {
                    code = 404;
                    reply = fail(0, "no such endpoint");
                } else {
                    JsonObject request = readRequest(exchange);
                    note = request.toString();
                    reply = handle(endpoint, request);
                }
                note += " -> " + (reply.has("status") ? "status " + reply.get("status") : "ok");
                body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/avatar.png")) {
                type = "image/png";
                body = avatarPng;
            } else if (path.startsWith("/page/") || path.startsWith("/pay/")) {
                type = "text/html; charset=utf-8";
                String html = path.startsWith("/page/") ? Pages.page(this, path.substring(6)) : Pages.order(this, path.substring(5));
                code = html == null ? 404 : 200;
                body = (html == null ? "<h1>Not found</h1>" : html).getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                body = "{\"status\":0,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            code = 400;
            body = gson.toJson(fail(0, "bad request: " + e.getMessage())).getBytes(StandardCharsets.UTF_8);
            note = e.toString();
        }
        System.out.println("[stub] " + exchange.getRequestMethod() + " " + path + " " + code + " " + note);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject handle(Endpoint endpoint, JsonObject request) {
        JsonElement appId = request.get("app_id");
        if (appId != null && !appId.isJsonNull() && !appId.getAsString().equals(settings.get("app_id").getAsString())) {
            return fail(0, "unknown app_id");
        }
        try {
            return endpoint.handle(request);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** POST bodies are JSON objects (form bodies are also read); GET requests carry query parameters. */
    private static JsonObject readRequest(HttpExchange exchange) throws IOException {
        JsonObject request = new JsonObject();
        addPairs(request, exchange.getRequestURI().getRawQuery());
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                request.add(e.getKey(), e.getValue());
            }
        } else if (!text.isEmpty()) {
            addPairs(request, text);
        }
        return request;
    }

    private static void addPairs(JsonObject into, String pairs) {
        if (pairs == null || pairs.isEmpty()) {
            return;
        }
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.addProperty(key, value);
        }
    }

    // ---- helpers shared by the endpoint classes ----

    static JsonObject fail(int status, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", msg);
        reply.addProperty("errorCode", String.valueOf(status));
        return reply;
    }

    static JsonObject ok() {
        return fail(1, "ok");
    }

    static String str(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    /** The request's value as a number, or null when it is missing or not a whole number. */
    static Integer num(JsonObject request, String key) {
        try {
            String text = str(request, key);
            return text.isEmpty() ? null : Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    User userOf(JsonObject request) {
        String token = str(request, "token");
        return token.isEmpty() ? null : usersByToken.get(token);
    }

    User newUser() {
        User user = new User();
        JsonObject quotas = settings.getAsJsonObject("new_user");
        user.id = nextUserId++;
        user.name = "用户" + (10000 + user.id);
        user.avatar = baseUrl + "avatar.png";
        user.remain_num = quotas.get("remain_num").getAsInt();
        user.upimg_num = quotas.get("upimg_num").getAsInt();
        user.upvideo_num = quotas.get("upvideo_num").getAsInt();
        user.upfile_num = quotas.get("upfile_num").getAsInt();
        user.hx_username = "u" + (100000 + user.id);
        user.hx_password = hex(6);
        return user;
    }

    String newToken(User user) {
        String token = hex(16);
        usersByToken.put(token, user);
        return token;
    }

    void record(String endpoint, JsonObject request) {
        JsonObject entry = request.deepCopy();
        entry.addProperty("time", System.currentTimeMillis() / 1000);
        records.computeIfAbsent(endpoint, k -> Collections.synchronizedList(new ArrayList<>())).add(entry);
    }

    /** The settings of a channel code (vivo, huawei, ...), or null for an unknown one. */
    public JsonObject channel(String code) {
        JsonObject channels = settings.getAsJsonObject("channels");
        return channels.has(code) ? channels.getAsJsonObject(code) : null;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte x : digest) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
