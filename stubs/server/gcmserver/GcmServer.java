/*
 * Stand-in for the REST server at https://api.gcm.example/v1, which can't be had here. JDK only;
 * start it with `java stubs/server/gcmserver/GcmServer.java [port]`. It is an HTTPS proxy on that
 * loopback port: it answers every CONNECT with its own HTTPS server, whose self-signed certificate
 * for api.gcm.example keytool makes in a new PKCS12 key store (password "gcmserver"). Point the
 * clients at it with the JVM settings -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>
 * -Djavax.net.ssl.trustStore=<key store> -Djavax.net.ssl.trustStorePassword=gcmserver.
 *   POST /v1/token   {"group_name": "..."}  -> 200 {"token": "..."}, a new token kept for that group
 *   POST /v1/device  any JSON, X-Auth-Token -> 200 {"saved": n}, the body stored under the token;
 *                    no token is accepted, an unknown one gets 401
 */
package gcmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class GcmServer {
    private static final Pattern GROUP_NAME = Pattern.compile("\"group_name\"\\s*:\\s*\"([^\"]*)\"");
    private static final char[] PASSWORD = "gcmserver".toCharArray();

    /** token -> group name */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** token ("" for none) -> posted device JSON bodies */
    public final Map<String, List<String>> devices = new ConcurrentHashMap<>();

    /** the PKCS12 key store with the server's certificate, which clients are to trust */
    public final File keyStore;
    /** a client context that trusts the server's certificate */
    public final SSLContext clientTls;
    private final HttpsServer server;
    private final ServerSocket proxy;

    public GcmServer(int port) throws IOException, GeneralSecurityException, InterruptedException {
        keyStore = File.createTempFile("gcmserver", ".p12");
        keyStore.delete();
        keyStore.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "EC", "-alias", "api.gcm.example", "-dname", "CN=api.gcm.example",
                "-ext", "san=dns:api.gcm.example", "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", new String(PASSWORD)).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(keyManagers.getKeyManagers(), null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        clientTls = SSLContext.getInstance("TLS");
        clientTls.init(null, trust.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverTls));
        server.createContext("/v1/token", this::token);
        server.createContext("/v1/device", this::device);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::accept);
    }

    /** the proxy's port */
    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads a request head up to its blank line (a CONNECT to any host) and joins the client to the server. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int tail = 0; tail != 0x0d0a0d0a; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                tail = (tail << 8) | b;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> pipe(in, target));
            pipe(target.getInputStream(), c);
        } catch (IOException ignored) {
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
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

    public static void main(String[] args) throws Exception {
        GcmServer s = new GcmServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("GCM API stand-in: HTTPS proxy on 127.0.0.1:" + s.port() + ", key store " + s.keyStore);
    }
}
