/*
 * Sends JSON bodies by HTTP POST through one OkHttpClient per instance and hands back the raw
 * response text.
 */
package garvelin.com.garvelin.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Webservice {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final OkHttpClient client = new OkHttpClient();

    // Posts the JSON body to url and returns the response body.
    public String post(String url, String json) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        // The response is closed on leaving the block after its body is read whole, and any
        // status, even an error, still returns its body as text.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
