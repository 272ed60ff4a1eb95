/*
 * Stand-in for the two feeds that the wallpaper's banner reads: the Twitter search
 * (http://search.twitter.com/search.json?q=from%3Auser&rpp=1, string twitter_url) and the Bands in Town
 * events of an artist (http://api.bandsintown.com/artists/NAME/events.rss, string bandsintown_url).
 * Answers come from the data folder: twitter/USER.txt holds a user's tweets, newest first, one a line;
 * bandsintown/NAME.txt holds an artist's shows, one a line: date (yyyy-MM-dd), city and venue, tab-separated.
 * Lines starting with '#' are comments.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Sends the two feed hosts to handlers that read text files in the data folder and answer in each
 * feed's format. The search handler builds JSON by plain word matching on the tweet lines. The
 * events handler builds RSS from the show lines whose yyyy-MM-dd date, compared as a string, is
 * today or later, sorted the same way.
 */
class FeedEndpoints {

    static void register(StandInServer server) {
        server.route("search.twitter.com", "/search.json", FeedEndpoints::twitterSearch);
        server.route("api.bandsintown.com", "/artists/", FeedEndpoints::bandsInTownEvents);
    }

    /**
     * The tweets that match every word of q, newest first, at most rpp (15 when not given).
     * A word "from:USER" keeps that user's tweets only.
     */
    static void twitterSearch(StandInServer server, HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        String q = params.get("q");
        if (q == null || q.trim().isEmpty()) {
            StandInServer.reply(exchange, 403, "application/json", "{\"error\":\"You must enter a query.\"}");
            return;
        }
        int rpp = params.containsKey("rpp") ? Integer.parseInt(params.get("rpp")) : 15;
        String from = null;
        List<String> words = new ArrayList<String>();
        for (String word : q.trim().split("\\s+")) {
            if (word.startsWith("from:")) {
                from = word.substring(5);
            } else {
                words.add(word.toLowerCase(Locale.US));
            }
        }
        File[] files = new File(server.getDataDir(), "twitter").listFiles();
        JsonArray results = new JsonArray();
        for (File file : files == null ? new File[0] : files) {
            String user = file.getName().replaceFirst("\\.txt$", "");
            if (from != null && !from.equalsIgnoreCase(user)) {
                continue;
            }
            for (String text : lines(file)) {
                boolean matches = true;
                for (String word : words) {
                    matches &= text.toLowerCase(Locale.US).contains(word);
                }
                if (matches && results.size() < rpp) {
                    // Each result carries only from_user and text, unlike the Twitter search JSON,
                    // whose results also hold fields such as created_at and id.
                    JsonObject tweet = new JsonObject();
                    tweet.addProperty("from_user", user);
                    tweet.addProperty("text", text);
                    results.add(tweet);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("query", q);
        answer.add("results", results);
        StandInServer.reply(exchange, 200, "application/json", answer.toString());
    }

    /** The artist's shows from today on, soonest first, as RSS items titled "date - city - venue". */
    static void bandsInTownEvents(StandInServer server, HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        File file = new File(new File(server.getDataDir(), "bandsintown"), path.length > 2 ? path[2] + ".txt" : "");
        if (path.length != 4 || !path[3].equals("events.rss") || !file.isFile()) {
            StandInServer.reply(exchange, 404, "text/plain", "Unknown Artist");
            return;
        }
        String artist = path[2];
        SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat shown = new SimpleDateFormat("EEE dd MMM yyyy", Locale.US);
        String today = stored.format(new Date());
        List<String[]> shows = new ArrayList<String[]>();
        for (String line : lines(file)) {
            String[] show = line.split("\t");
            if (show[0].compareTo(today) >= 0) {
                shows.add(show);
            }
        }
        shows.sort((a, b) -> a[0].compareTo(b[0]));
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>" + xml(artist) + " events</title>\n");
        for (String[] show : shows) {
            String date;
            try {
                date = shown.format(stored.parse(show[0]));
            } catch (ParseException e) {
                throw new IllegalStateException(file + ": " + show[0]);
            }
            rss.append("<item><title>").append(xml(date + " - " + show[1] + " - " + show[2])).append("</title><description>")
                    .append(xml(artist + " at " + show[2] + ", " + show[1])).append("</description><link>http://www.bandsintown.com/")
                    .append(xml(artist)).append("</link></item>\n");
        }
        rss.append("</channel></rss>\n");
        StandInServer.reply(exchange, 200, "application/rss+xml", rss.toString());
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static List<String> lines(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
