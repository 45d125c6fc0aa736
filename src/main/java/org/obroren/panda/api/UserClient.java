/*
 * Requests a token by posting a small JSON body to the /token endpoint. The RestAdapter is built
 * the same way as in DeviceClient. token builds the body itself, with a single group_name field
 * set to a lowercased constant, and sends it as raw UTF-8 JSON. The result arrives asynchronously
 * through the callback.
 */
package org.obroren.panda.api;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class UserClient extends BaseClient {

    private static final String TAG = "BOREDPANDA-" + UserClient.class.getSimpleName();
    private UserApi userApi;

    /**
     * Constructor
     */
    public UserClient() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint("https://api.gcm.example/v1")
                .setConverter(getGSON())
                .build();
        userApi = restAdapter.create(UserApi.class);
    }

    /**
     * get token of panda
     *
     * @param cb must be not `null`
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    public void token(Callback<Response> cb) throws JSONException, UnsupportedEncodingException {
        JSONObject data = new JSONObject();
        // The body is {"group_name": ...} with the constant lowercased before sending.
        data.put("group_name", "BOREDPANDA".toLowerCase());
        // Sent as raw bytes, so the converter is never used for the request body.
        TypedInput in = new TypedByteArray("application/json", data.toString().getBytes("UTF-8"));

        /* sending request */
        userApi.token(in, cb);
    }

    private interface UserApi {
        @POST("/token")
        void token(@Body TypedInput in, Callback<Response> cb);
    }
}
