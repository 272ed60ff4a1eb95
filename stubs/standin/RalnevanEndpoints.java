/*
 * Stand-in for the push SDK's server (com.ralnevan.sdk and its rich notification inbox), on the host
 * push.ralnevan.example. Every call names the app key and the device token in its query. What it keeps
 * lives under "ralnevan/" in the data folder:
 * - device/register: keeps the device in devices/<token>.json and answers {"deviceToken": token}. The token
 *   is the previous one when that device is known, otherwise a new one. An empty app key or sender id is
 *   refused (400).
 * - rn/inbox: answers the JSON array held in inbox/<token>.json for a known device (404 for another);
 *   entries marked "pending": true are left out unless the query says includePending=true.
 * - metrics: adds the call's parameters as one JSON line to metrics.log.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

public class RalnevanEndpoints {

    static final String HOST = "push.ralnevan.example";

    static void register(StandInServer server) {
        server.route(HOST, "/device/register", new StandInServer.Endpoint() {
            @Override
            public void handle(StandInServer server, HttpExchange exchange) throws IOException {
                JsonObject query = query(exchange);
                if (text(query, "appKey").isEmpty() || text(query, "senderId").isEmpty()) {
                    StandInServer.reply(exchange, 400, "application/json", "{\"message\":\"appKey and senderId needed\"}");
                    return;
                }
                String token = text(query, "previousDeviceToken");
                if (token.isEmpty() || !device(server, token).isFile()) {
                    token = UUID.randomUUID().toString();
                }
                write(device(server, token), query.toString() + "\n", false);
                JsonObject answer = new JsonObject();
                answer.addProperty("deviceToken", token);
                StandInServer.reply(exchange, 200, "application/json", answer.toString());
            }
        });
        server.route(HOST, "/rn/inbox", new StandInServer.Endpoint() {
            @Override
            public void handle(StandInServer server, HttpExchange exchange) throws IOException {
                JsonObject query = query(exchange);
                String token = text(query, "deviceToken");
                if (token.isEmpty() || !device(server, token).isFile()) {
                    StandInServer.reply(exchange, 404, "application/json", "{\"message\":\"unknown device\"}");
                    return;
                }
                File held = new File(server.getDataDir(), "ralnevan/inbox/" + token + ".json");
                JsonArray answer = new JsonArray();
                if (held.isFile()) {
                    boolean includePending = "true".equals(text(query, "includePending"));
                    for (JsonElement item : JsonParser.parseString(
                            new String(Files.readAllBytes(held.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
                        JsonElement pending = item.getAsJsonObject().get("pending");
                        if (includePending || pending == null || !pending.getAsBoolean()) {
                            answer.add(item);
                        }
                    }
                }
                StandInServer.reply(exchange, 200, "application/json", answer.toString());
            }
        });
        server.route(HOST, "/metrics", new StandInServer.Endpoint() {
            @Override
            public void handle(StandInServer server, HttpExchange exchange) throws IOException {
                write(new File(server.getDataDir(), "ralnevan/metrics.log"), query(exchange).toString() + "\n", true);
                StandInServer.reply(exchange, 200, "application/json", "{}");
            }
        });
    }

    static File device(StandInServer server, String token) {
        return new File(server.getDataDir(), "ralnevan/devices/" + token + ".json");
    }

    static JsonObject query(HttpExchange exchange) throws IOException {
        JsonObject params = new JsonObject();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.addProperty(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    static String text(JsonObject query, String name) {
        return query.has(name) ? query.get(name).getAsString() : "";
    }

    static synchronized void write(File file, String text, boolean append) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
    }
}
