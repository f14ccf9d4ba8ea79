/*
 * STAND-IN for the maker's cloud and ad server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that serves the files under stubs/cloud/data. "{base}" in a JSON file becomes this
 * server's own address, so the URLs it hands out point back at it.
 *
 *   GET /powerwall/cards?country=CC   data/cards/CC.json, or no cards for another country
 *   GET /news/{id}                    data/news/{id}.json, 404 for an unknown id
 *   GET /powerwall/backgrounds        data/backgrounds.json, the background image URLs
 *   GET /ads/waterfall?...            data/waterfall.json, whatever is asked
 *   GET /images/{name}                data/images/{name}
 *
 * Every call but /images/ must carry the X-Api-Key and X-Api-Secret headers (401 otherwise).
 * Run alone: java stubs/cloud/java/stubcloud/StubCloudServer.java PORT [DATA_DIR]
 */
package stubcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StubCloudServer {

    private final HttpServer server;
    private final File dataDir;
    private final String base;
    /** Path and query of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** "key:secret" of every request but /images/, in order. */
    public final List<String> credentials = Collections.synchronizedList(new ArrayList<>());

    private StubCloudServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.base = "http://127.0.0.1:" + port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubCloudServer start(int port, File dataDir) throws IOException {
        return new StubCloudServer(port, dataDir);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        requests.add(path + (query != null ? "?" + query : ""));
        System.out.println("stub cloud: " + exchange.getRequestMethod() + " " + requests.get(requests.size() - 1));
        if (path.startsWith("/images/")) {
            send(exchange, new File(dataDir, "images/" + new File(path).getName()), "image/png");
            return;
        }
        String key = exchange.getRequestHeaders().getFirst("X-Api-Key");
        String secret = exchange.getRequestHeaders().getFirst("X-Api-Secret");
        credentials.add(key + ":" + secret);
        if (key == null || key.isEmpty() || secret == null || secret.isEmpty()) {
            reply(exchange, 401, "{\"error\":\"missing key or secret\"}".getBytes(StandardCharsets.UTF_8), "application/json");
        } else if (path.equals("/powerwall/cards")) {
            File file = new File(dataDir, "cards/" + new File(param(query, "country")).getName() + ".json");
            if (file.isFile()) {
                send(exchange, file, "application/json");
            } else {
                reply(exchange, 200, "{\"cards\":[]}".getBytes(StandardCharsets.UTF_8), "application/json");
            }
        } else if (path.startsWith("/news/")) {
            send(exchange, new File(dataDir, "news/" + new File(path).getName() + ".json"), "application/json");
        } else if (path.equals("/powerwall/backgrounds")) {
            send(exchange, new File(dataDir, "backgrounds.json"), "application/json");
        } else if (path.equals("/ads/waterfall")) {
            send(exchange, new File(dataDir, "waterfall.json"), "application/json");
        } else {
            reply(exchange, 404, new byte[0], "text/plain");
        }
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private void send(HttpExchange exchange, File file, String type) throws IOException {
        if (!file.isFile()) {
            reply(exchange, 404, new byte[0], "text/plain");
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (type.equals("application/json")) {
            body = new String(body, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        }
        reply(exchange, 200, body, type);
    }

    private static void reply(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File data = new File(args.length > 1 ? args[1] : "stubs/cloud/data");
        start(port, data);
        System.out.println("stub cloud on http://127.0.0.1:" + port + "/ serving " + data.getAbsolutePath());
    }
}
