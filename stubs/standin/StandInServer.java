/*
 * Stand-in for the servers that the app calls (token, stats, billing, assets, the banner feeds, weather, the
 * notification inbox and push registration). None of them can be reached here: this one program answers
 * each endpoint the code calls on 127.0.0.1, port 80 for http and 443 for https, computing its answers from
 * the requests it gets and the files in the data folder named at its start. The JVM's host file
 * (stubs/standin/hosts) points the code's host names at it, and the trust store made by make-keys.sh lets
 * the https clients accept its certificate.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** One endpoint: the requests for a host whose path starts with a prefix. */
    public interface Endpoint {
        void handle(StandInServer server, HttpExchange exchange) throws IOException;
    }

    private static class Route {
        final String host;
        final String pathPrefix;
        final Endpoint endpoint;

        Route(String host, String pathPrefix, Endpoint endpoint) {
            this.host = host;
            this.pathPrefix = pathPrefix;
            this.endpoint = endpoint;
        }
    }

    /** The system property that holds a Runnable stopping the server that runs, whichever class loader started it. */
    private static final String RUNNING = "standin.running";
    private static StandInServer running;

    private final File dataDir;
    private final List<Route> routes = new ArrayList<Route>();
    private final List<String> requests = new ArrayList<String>();
    private HttpServer http;
    private HttpsServer https;
    private boolean stopped;
    private final Runnable stopper = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    private StandInServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts the server on the data folder, or hands back the one running on the same folder. */
    public static synchronized StandInServer start(File dataDir) throws Exception {
        if (running != null) {
            if (running.dataDir.equals(dataDir)) {
                return running;
            }
            running.stop();
        }
        // A server that another copy of this class started (each Robolectric sandbox loads its own)
        // holds the ports until it stops.
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        StandInServer server = new StandInServer(dataDir);
        server.register();
        server.listen();
        running = server;
        System.getProperties().put(RUNNING, server.stopper);
        return server;
    }

    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        http.stop(0);
        https.stop(0);
        if (running == this) {
            running = null;
        }
        System.getProperties().remove(RUNNING, stopper);
    }

    public File getDataDir() {
        return dataDir;
    }

    /** "METHOD host path?query" of each request so far, oldest first. */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    /** Each endpoint of the code's servers, by host and path prefix. */
    private void register() {
        TalbedorEndpoints.register(this);
        FeedEndpoints.register(this);
        WeatherEndpoint.register(this);
        RalnevanEndpoints.register(this);
        AssetsEndpoints.register(this);
    }

    void route(String host, String pathPrefix, Endpoint endpoint) {
        routes.add(new Route(host, pathPrefix, endpoint));
    }

    private void listen() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpHandler dispatcher = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", dispatcher);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", dispatcher);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        String path = System.getProperty("standin.keystore", "stubs/standin/keystore.p12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query));
        }
        Route best = null;
        for (Route route : routes) {
            if (route.host.equalsIgnoreCase(host) && path.startsWith(route.pathPrefix)
                    && (best == null || route.pathPrefix.length() > best.pathPrefix.length())) {
                best = route;
            }
        }
        try {
            if (best == null) {
                reply(exchange, 404, "text/plain", "no such endpoint");
            } else {
                best.endpoint.handle(this, exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    public static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        reply(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
