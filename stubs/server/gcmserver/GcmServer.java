/*
 * Stand-in for the REST server at http://api.gcm.example/v1, which can't be had here. JDK only;
 * start it with `java stubs/server/gcmserver/GcmServer.java [port]` and point the clients at it
 * with the JVM settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 *   POST /v1/token   {"group_name": "..."}  -> 200 {"token": "..."}, a new token kept for that group
 *   POST /v1/device  any JSON, X-Auth-Token -> 200 {"saved": n}, the body stored under the token;
 *                    no token is accepted, an unknown one gets 401
 */
package gcmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GcmServer {
    private static final Pattern GROUP_NAME = Pattern.compile("\"group_name\"\\s*:\\s*\"([^\"]*)\"");

    /** token -> group name */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** token ("" for none) -> posted device JSON bodies */
    public final Map<String, List<String>> devices = new ConcurrentHashMap<>();
    private final HttpServer server;

    public GcmServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/token", this::token);
        server.createContext("/v1/device", this::device);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void token(HttpExchange ex) throws IOException {
        Matcher m = GROUP_NAME.matcher(body(ex));
        if (!"POST".equals(ex.getRequestMethod()) || !m.find()) {
            reply(ex, 400, "{\"error\":\"group_name is required\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, m.group(1));
        reply(ex, 200, "{\"token\":\"" + token + "\"}");
    }

    private void device(HttpExchange ex) throws IOException {
        String body = body(ex);
        String token = ex.getRequestHeaders().getFirst("X-Auth-Token");
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "{\"error\":\"POST only\"}");
        } else if (token != null && !tokens.containsKey(token)) {
            reply(ex, 401, "{\"error\":\"unknown token\"}");
        } else {
            List<String> saved = devices.computeIfAbsent(token == null ? "" : token, k -> new ArrayList<>());
            saved.add(body);
            reply(ex, 200, "{\"saved\":" + saved.size() + "}");
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        GcmServer s = new GcmServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("GCM API stand-in on 127.0.0.1:" + s.port());
    }
}
