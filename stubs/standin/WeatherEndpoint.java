/*
 * Stand-in for the weather service that the weather engine's WeatherReader asks
 * (http://weather.example/conditions?city=NAME). It answers {"city": NAME, "condition": CONDITION} from the
 * data folder's weather.txt, one city a line: name and condition, tab-separated (names matched ignoring
 * case); a city it doesn't list gets 404. Lines starting with '#' are comments.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class WeatherEndpoint {

    static void register(StandInServer server) {
        server.route("weather.example", "/conditions", WeatherEndpoint::conditions);
    }

    static void conditions(StandInServer server, HttpExchange exchange) throws IOException {
        String city = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("city=")) {
                city = URLDecoder.decode(pair.substring(5), "UTF-8").trim();
            }
        }
        File file = new File(server.getDataDir(), "weather.txt");
        if (city != null && file.isFile()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] fields = line.split("\t");
                if (!line.startsWith("#") && fields.length == 2 && fields[0].trim().equalsIgnoreCase(city)) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("city", fields[0].trim());
                    answer.addProperty("condition", fields[1].trim());
                    StandInServer.reply(exchange, 200, "application/json", answer.toString());
                    return;
                }
            }
        }
        StandInServer.reply(exchange, 404, "application/json", "{\"error\":\"unknown city\"}");
    }
}
