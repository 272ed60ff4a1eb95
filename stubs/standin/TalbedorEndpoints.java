/*
 * Stand-in for the token, stats and billing services that the talbedor libraries call (com.talbedor.lib
 * token, bi and billing), on the hosts api.token-service.example, stats.example and api.example.
 * - Token: the request's appSign must be the hash of package name + client secret + timestamp, with the
 *   secret read from the file "token-secret" in the data folder; an empty or wrong signature is refused.
 *   A token names its issue time and is signed with the same secret, so it holds for an hour.
 * - Stats: with a valid token, the users, events and campaigns received are kept, for tests to read.
 * - Billing: with a valid token, getnonce issues a nonce and checktransaction answers every order as not
 *   purchased. Nothing here ever reports an order paid.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TalbedorEndpoints {

    private static final String SERVICES = "/Services/Rest/server/service/";
    private static final Map<StandInServer, TalbedorEndpoints> BY_SERVER = new WeakHashMap<StandInServer, TalbedorEndpoints>();

    private final List<JsonObject> users = new ArrayList<JsonObject>();
    private final List<JsonObject> events = new ArrayList<JsonObject>();
    private final List<JsonObject> campaigns = new ArrayList<JsonObject>();
    private final List<Long> nonces = new ArrayList<Long>();
    private final List<JsonObject> orders = new ArrayList<JsonObject>();
    private final SecureRandom random = new SecureRandom();

    static void register(StandInServer server) {
        final TalbedorEndpoints endpoints = new TalbedorEndpoints();
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, endpoints);
        }
        StandInServer.Endpoint handler = new StandInServer.Endpoint() {
            @Override
            public void handle(StandInServer server, HttpExchange exchange) throws IOException {
                endpoints.handle(server, exchange);
            }
        };
        server.route("api.token-service.example", SERVICES + "Oauth/", handler);
        server.route("stats.example", SERVICES + "Stats/", handler);
        server.route("api.example", SERVICES + "Billing/", handler);
    }

    /** The endpoints of a running server, whose kept requests a test reads. */
    public static TalbedorEndpoints of(StandInServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    /** Users received by commitUser, oldest first. */
    public synchronized List<JsonObject> users() {
        return new ArrayList<JsonObject>(users);
    }

    /** Events received by addEvent, each with the userKey it came with, oldest first. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<JsonObject>(events);
    }

    public synchronized List<Long> nonces() {
        return new ArrayList<Long>(nonces);
    }

    /** Orders sent to checktransaction, oldest first. */
    public synchronized List<JsonObject> orders() {
        return new ArrayList<JsonObject>(orders);
    }

    private void handle(StandInServer server, HttpExchange exchange) throws IOException {
        // .../service/<Service>/method/<name>/key/value/key/value...
        String[] path = exchange.getRequestURI().getRawPath().substring(SERVICES.length()).split("/");
        String method = path.length > 2 ? path[2] : "";
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 3; i + 1 < path.length; i += 2) {
            params.put(path[i], URLDecoder.decode(path[i + 1], "UTF-8"));
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(form(exchange));
        }
        String secret = secret(server);

        if (method.equals("getToken")) {
            String expected = secret.isEmpty() ? null
                    : hash(params.get("packageName") + secret + params.get("timestamp"));
            if (expected == null || !expected.equals(params.get("appSign"))) {
                error(exchange, 401, "Invalid signature");
            } else {
                long issued = System.currentTimeMillis() / 1000;
                StandInServer.reply(exchange, 200, "text/plain", issued + "x" + hash(secret + "token" + issued));
            }
            return;
        }
        if (!validToken(secret, params.get("token"))) {
            error(exchange, 401, "Invalid token");
            return;
        }
        Gson gson = new Gson();
        synchronized (this) {
            if (method.equals("commitUser")) {
                users.add(gson.fromJson(params.get("userInfos"), JsonObject.class));
            } else if (method.equals("addEvent") || method.equals("addCampaignEvent")) {
                boolean event = method.equals("addEvent");
                JsonArray items = gson.fromJson(params.get(event ? "eventInfos" : "campaignInfos"), JsonArray.class);
                for (JsonElement item : items) {
                    JsonObject kept = item.getAsJsonObject();
                    kept.addProperty("userKey", params.get("userKey"));
                    (event ? events : campaigns).add(kept);
                }
            } else if (method.equals("getnonce")) {
                long nonce = random.nextLong() & Long.MAX_VALUE;
                nonces.add(nonce);
                StandInServer.reply(exchange, 200, "text/plain", String.valueOf(nonce));
                return;
            } else if (method.equals("checktransaction")) {
                JsonArray results = new JsonArray();
                for (JsonElement order : gson.fromJson(params.get("orders"), JsonArray.class)) {
                    orders.add(order.getAsJsonObject());
                    JsonObject result = new JsonObject();
                    result.add("orderId", order.getAsJsonObject().get("orderId"));
                    result.addProperty("purchased", false);
                    results.add(result);
                }
                StandInServer.reply(exchange, 200, "application/json", results.toString());
                return;
            } else {
                error(exchange, 404, "No such method " + method);
                return;
            }
        }
        StandInServer.reply(exchange, 200, "text/plain", "true");
    }

    private static String secret(StandInServer server) throws IOException {
        File file = new File(server.getDataDir(), "token-secret");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "";
    }

    /** "<issued seconds>x<signature>", issued less than an hour ago with this secret. */
    private static boolean validToken(String secret, String token) {
        if (secret.isEmpty() || token == null || !token.matches("\\d+x[0-9a-f]+")) {
            return false;
        }
        long issued = Long.parseLong(token.substring(0, token.indexOf('x')));
        long age = System.currentTimeMillis() / 1000 - issued;
        return age >= 0 && age < 3600 && token.equals(issued + "x" + hash(secret + "token" + issued));
    }

    /** SHA-256 of the UTF-8 text, in lowercase hexadecimal. */
    static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        StandInServer.reply(exchange, status, "application/json", error.toString());
    }

    /** The fields of a multipart or url-encoded form body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> fields = new HashMap<String, String>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!boundary.find()) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return fields;
        }
        // Latin-1 keeps one char per byte, so each part's bytes can be decoded in its own charset.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (end < 0 || !name.find() || name.start() > end) {
                continue;
            }
            Matcher charset = Pattern.compile("charset=([\\w-]+)").matcher(part.substring(0, end));
            String value = part.substring(end + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1),
                    charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8));
        }
        return fields;
    }
}
