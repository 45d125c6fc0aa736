/*
 * Runs UserClient and DeviceClient over real HTTPS against a local GcmServer. Before each test,
 * the JVM's https proxy properties point at the server's port and the default TLS socket factory
 * is swapped for the server's; after each test, both are restored and the server stops. Outcomes
 * land in a Result that the test polls while it pumps the main looper, which is where Retrofit
 * delivers callbacks on Android. The tests cover getting a token, saving a device under it and
 * rejecting an unknown token.
 */
package org.obroren.panda.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import gcmserver.GcmServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.obroren.panda.AppTestBase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The clients keep their URL; the JVM's HTTPS proxy setting sends their calls to the server
 * stand-in, whose certificate the connections trust. Nothing is sent to it over plain HTTP.
 */
public class ApiClientsTest extends AppTestBase {
    private GcmServer server;
    /**
     * Holds the original factory so stopServer can restore it; otherwise later tests in the same
     * JVM would keep the server's TLS settings.
     */
    private SSLSocketFactory defaultTls;

    @Before
    public void startServer() throws Exception {
        server = new GcmServer(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientTls.getSocketFactory());
    }

    @After
    public void stopServer() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
        server.stop();
    }

    /** Collects the callback's outcome: the response body, or the failure. */
    private static class Result implements Callback<Response> {
        /**
         * Holds the body String after success or the RetrofitError after failure; null means no
         * outcome yet.
         */
        final AtomicReference<Object> outcome = new AtomicReference<>();

        @Override
        public void success(Response body, Response response) {
            // Expects the body as a TypedByteArray and decodes its bytes as UTF-8.
            outcome.set(new String(((TypedByteArray) body.getBody()).getBytes(), StandardCharsets.UTF_8));
        }

        @Override
        public void failure(RetrofitError error) {
            outcome.set(error);
        }

        Object await() throws InterruptedException {
            // Up to 1000 rounds of idle() plus a 10 ms sleep, about 10 s in all. idle() runs the
            // callback once the HTTP thread has posted it; after a timeout, null is returned.
            for (int i = 0; i < 1000 && outcome.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return outcome.get();
        }
    }

    private String token() throws Exception {
        Result result = new Result();
        new UserClient().token(result);
        // The cast to String throws ClassCastException if the call failed, so a failed token
        // request fails the test at this point.
        return new JSONObject((String) result.await()).getString("token");
    }

    @Test
    public void tokenComesFromTheServer() throws Exception {
        String token = token();

        // The server keeps issued tokens as map keys, and exactly one must exist: the one that was
        // returned.
        assertEquals(Collections.singleton(token), server.tokens.keySet());
    }

    @Test
    public void saveStoresTheDeviceUnderItsToken() throws Exception {
        String token = token();
        Result result = new Result();

        new DeviceClient().save(token, new JSONObject().put("device_id", "d1"), result);

        assertEquals("{\"saved\":1}", result.await());
        // The server keeps each token's devices as a list of JSON strings, and the first is the
        // one just sent.
        assertEquals("{\"device_id\":\"d1\"}", server.devices.get(token).get(0));
    }

    @Test
    public void saveWithAnUnknownTokenFails() throws Exception {
        Result result = new Result();

        new DeviceClient().save("unknown", new JSONObject().put("device_id", "d1"), result);

        // The failure's HTTP status is 401, and nothing is stored for the unknown token.
        assertEquals(401, ((RetrofitError) result.await()).getResponse().getStatus());
        assertTrue(server.devices.isEmpty());
    }
}
