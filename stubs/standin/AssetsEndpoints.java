/*
 * Stand-in for the assets server of the scenario engine. The scenario query
 * (http://assets.example/scenario?scenario=NAME&episode=N) answers the scenario JSON of the first episode of
 * NAME from N on, kept in the data folder as scenario/NAME/EPISODE.json, or the text invalid_scenario when
 * there is none. The static files (http://assets.example/static/PATH: the layers, bitmaps and models of a
 * scenario, or of the NFC layers under livegarden/) are the data folder's static/PATH, or 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;

class AssetsEndpoints {

    static void register(StandInServer server) {
        server.route("assets.example", "/scenario", AssetsEndpoints::scenario);
        server.route("assets.example", "/static/", AssetsEndpoints::staticFile);
    }

    static void scenario(StandInServer server, HttpExchange exchange) throws IOException {
        String name = "";
        int episode = Integer.MIN_VALUE;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("scenario=")) {
                name = URLDecoder.decode(pair.substring(9), "UTF-8");
            } else if (pair.startsWith("episode=") && pair.substring(8).matches("-?\\d+")) {
                episode = Integer.parseInt(pair.substring(8));
            }
        }
        File best = null;
        int bestEpisode = Integer.MAX_VALUE;
        File[] files = new File(new File(server.getDataDir(), "scenario"), new File(name).getName()).listFiles();
        for (File file : files == null ? new File[0] : files) {
            String stem = file.getName().replaceFirst("\\.json$", "");
            if (stem.matches("-?\\d+") && !stem.equals(file.getName())) {
                int found = Integer.parseInt(stem);
                if (found >= episode && found < bestEpisode) {
                    best = file;
                    bestEpisode = found;
                }
            }
        }
        if (best == null) {
            StandInServer.reply(exchange, 200, "text/plain", "invalid_scenario");
        } else {
            StandInServer.reply(exchange, 200, "application/json", Files.readAllBytes(best.toPath()));
        }
    }

    static void staticFile(StandInServer server, HttpExchange exchange) throws IOException {
        File root = new File(server.getDataDir(), "static").getCanonicalFile();
        File file = new File(root, exchange.getRequestURI().getPath().substring("/static/".length())).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            StandInServer.reply(exchange, 404, "text/plain", "not found");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        StandInServer.reply(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }
}
