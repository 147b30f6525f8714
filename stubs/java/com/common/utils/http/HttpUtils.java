// Stand-in for the outside utility library's HttpUtils: posts on a background thread with
// HttpURLConnection and answers the callback on that thread.
package com.common.utils.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtils {

    public static void post(String url, Map<String, String> headers, String body, Callback callback) {
        Request request = new Request(url, headers, body);
        new Thread(() -> {
            Response response = new Response();
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = conn.getInputStream()) {
                    response.responseContent = in.readAllBytes();
                }
            } catch (IOException e) {
                callback.onFailure(request, e);
                return;
            }
            callback.onResponse(response);
        }).start();
    }
}
