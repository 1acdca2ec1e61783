package com.welnetro.standin;

// Stand-in for the app's backend servers, which can't be had here: one JDK HTTP(S) server on 127.0.0.1:80/443 that answers
// the paths and parameters the app sends, in the shapes its parsing code reads, from data kept in memory and seeded from
// stubs/server/seed.json. The app reaches it through the JVM setting jdk.net.hosts.file (stubs/server/hosts); no URL is changed.

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One request as the handlers see it: host, path, the query and form parameters together, and uploaded files. */
    public static final class Call {
        public final String host;
        public final String path;
        public final Map<String, String> params;
        /** The file parts of a multipart form, by part name. */
        public final Map<String, byte[]> files = new HashMap<>();

        Call(String host, String path, Map<String, String> params) {
            this.host = host;
            this.path = path;
            this.params = params;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private static StandInServer running;

    /** The data the server holds; handlers read and change it. */
    public final JsonObject data;
    private final Map<String, Function<Call, String>> routes = new HashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private Runnable stop;

    private StandInServer(JsonObject data) {
        this.data = data;
        Routes.register(this);
    }

    /** Starts the server once per JVM with fresh seed data, or reseeds the one running. */
    public static synchronized StandInServer start() throws Exception {
        JsonObject seed = readSeed();
        // another sandbox may have stopped this one's server to start its own: then start again
        if (running != null && System.getProperties().get("standin.stop") == running.stop) {
            for (String key : seed.keySet()) running.data.add(key, seed.get(key));
            return running;
        }
        // A server started by another Robolectric sandbox (another class loader) still holds the ports: stop it first.
        Object other = System.getProperties().get("standin.stop");
        if (other instanceof Runnable) ((Runnable) other).run();
        StandInServer server = new StandInServer(seed);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.http.createContext("/", server::handle);
        // each exchange on its own thread: a client that stalls mid-request holds up no other (answers stay one at a time)
        server.http.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
        server.http.start();
        server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.https.createContext("/", server::handle);
        server.https.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
        server.https.start();
        running = server;
        server.stop = () -> {
            server.http.stop(0);
            server.https.stop(0);
        };
        System.getProperties().put("standin.stop", server.stop);
        return server;
    }

    private static Thread daemon(Runnable work) {
        Thread thread = new Thread(work, "stand-in server");
        thread.setDaemon(true);
        return thread;
    }

    /** Serves path with handler; a handler that answers null has nothing there (404). */
    public void route(String path, Function<Call, String> handler) {
        routes.put(path, handler);
    }

    private static JsonObject readSeed() throws IOException {
        String file = System.getProperty("standin.seed", "stubs/server/seed.json");
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("standin.keystore.pass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/tls/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Call call = new Call(host, path, params);
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), call);
            }
            Function<Call, String> handler = routes.get(path);
            String answer = null;
            if (handler != null) {
                synchronized (this) {
                    answer = handler.apply(call);
                }
            }
            if (answer != null) {
                send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("(?i).*\\.(png|jpe?g|gif|webp|bmp)$")) {
                send(ex, 200, "image/png", placeholder(path));
            } else {
                send(ex, 404, "application/json; charset=utf-8",
                        "{\"status\":0,\"success\":false,\"msg\":\"no such path\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                into.put(key, value);
            }
        }
    }

    /** Splits a multipart body on its boundary: parts with a filename go to call.files, the others to call.params. */
    private static void parseMultipart(byte[] body, String boundary, Call call) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (head.contains("filename=")) {
                call.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                call.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A plain solid image for any picture URL; its colour follows the path so that pictures tell apart. */
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xbfbfbf);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String json(Object value) {
        return new Gson().toJson(value);
    }

    static JsonArray array(JsonObject data, String name) {
        JsonElement element = data.get(name);
        return element == null ? new JsonArray() : element.getAsJsonArray();
    }
}
