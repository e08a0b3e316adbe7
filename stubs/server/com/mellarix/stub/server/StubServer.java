package com.mellarix.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IME's servers (the fixed {@code http://*.example/...} hosts the code calls),
 * used by the tests and by local runs. It is not part of the app.
 * <p>
 * One JDK {@link HttpServer} on 127.0.0.1 at a free port. {@link #start()} sets the JVM properties
 * {@code http.proxyHost=127.0.0.1} and {@code http.proxyPort=<port>}, so every
 * {@code HttpURLConnection} of the app sends its request, URL unchanged, to this server, which picks
 * the handler by the request's Host header and path prefix. Each area keeps its paths in its own
 * class beside this one ({@code CloudRoutes}, {@code AccountRoutes}, ...) with a
 * {@code static void install(StubServer)}; their small data files live in {@code stubs/server/data/}.
 * {@link #stop()} stops the server and leaves the proxy properties in place, so that a request then
 * fails as it does with the real server down.
 * <p>
 * Run alone: {@code java ... com.mellarix.stub.server.StubServer} prints the port and serves until
 * killed.
 */
public class StubServer {

    /** The folder of the routes' data files, relative to the project root. */
    public static final File DATA_DIR = new File(System.getProperty("stub.server.data", "stubs/server/data"));

    private final HttpServer mServer;

    /** Handlers in the order they were added: host, path prefix, handler. */
    private final List<Object[]> mRoutes = new ArrayList<Object[]>();

    private StubServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
    }

    /**
     * Starts a server with every area's routes and points the JVM's HTTP proxy at it.
     */
    public static StubServer start() {
        try {
            StubServer server = new StubServer();
            // one line per area
            CloudRoutes.install(server);
            AccountRoutes.install(server);
            AppRoutes.install(server);
            SkinRoutes.install(server);
            LexiconRoutes.install(server);
            server.mServer.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    /**
     * Stops the server; the proxy properties stay, so requests now fail as with the server down.
     */
    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * Adds a handler for requests to {@code host} whose path starts with {@code pathPrefix}.
     * The longest matching prefix wins.
     */
    public void route(String host, String pathPrefix, HttpHandler handler) {
        mRoutes.add(new Object[] {host, pathPrefix, handler});
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        // some of the app's URLs have a doubled slash ("//code/verify")
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        HttpHandler best = null;
        int bestLength = -1;
        for (Object[] route : mRoutes) {
            String prefix = (String) route[1];
            if (route[0].equals(host) && path.startsWith(prefix) && prefix.length() > bestLength) {
                best = (HttpHandler) route[2];
                bestLength = prefix.length();
            }
        }
        try {
            if (best == null) {
                reply(exchange, 404, "text/plain", ("no route for " + host + path).getBytes(StandardCharsets.UTF_8));
            } else {
                best.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * The request's parameters: those of the query string, then those of an
     * {@code application/x-www-form-urlencoded} body.
     */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        parseInto(exchange.getRequestURI().getRawQuery(), map);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseInto(new String(body(exchange), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void parseInto(String query, Map<String, String> map) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The request body (read once; later calls give what is left). */
    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Sends a whole answer. */
    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** Sends a UTF-8 text answer with status 200. */
    public static void reply(HttpExchange exchange, String contentType, String body) throws IOException {
        reply(exchange, 200, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Reads a file of {@link #DATA_DIR}. */
    public static byte[] data(String name) throws IOException {
        return Files.readAllBytes(new File(DATA_DIR, name).toPath());
    }

    /** Serves until the process is killed; prints the proxy settings to use. */
    public static void main(String[] args) throws InterruptedException {
        StubServer server = start();
        System.out.println("stub server: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort());
        Thread.currentThread().join();
    }
}
