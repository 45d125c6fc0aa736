/*
 * Sends device data as a raw JSON POST to the /device endpoint, putting the token in the
 * X-Auth-Token header. The constructor builds a Retrofit RestAdapter with basic logging and the
 * inherited GSON converter, and creates the private API interface from it. save turns the
 * JSONObject into UTF-8 bytes and hands them to Retrofit with the callback.
 */
package org.obroren.panda.api;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class DeviceClient extends BaseClient {

    private static final String TAG = "BOREDPANDA-" + DeviceClient.class.getSimpleName();
    private DeviceApi deviceApi;

    /**
     * Constructor
     */
    public DeviceClient() {
        // Basic logging records the request line and the response status for each call.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint("https://api.gcm.example/v1")
                .setConverter(getGSON())
                .build();
        deviceApi = restAdapter.create(DeviceApi.class);
    }

    /**
     * save device information
     *
     * @param token can be `null`
     * @param cb must be not `null`
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    public void save(String token, JSONObject data, Callback<Response> cb) throws JSONException, UnsupportedEncodingException {
        // Wrapping the bytes in TypedByteArray sends the JSON as-is with an application/json
        // content type, bypassing the converter.
        TypedInput in = new TypedByteArray("application/json", data.toString().getBytes("UTF-8"));

        /* sending request */
        deviceApi.save(token, in, cb);
    }

    private interface DeviceApi {
        /**
         * Because the method returns void and takes a Callback, Retrofit runs it asynchronously
         * and reports the result through cb.
         */
        @POST("/device")
        void save(@Header("X-Auth-Token") String token,
                  @Body TypedInput in,
                  Callback<Response> cb);
    }
}
