// Stand-in for the MoPub ad SDK's Volley request queue (an ad service, not rebuilt here): each
// request is sent with HttpURLConnection on a thread of its own, and its answer or error is handed
// to the request's listeners on that thread.
package com.mopub.volley;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class RequestQueue {
    private static final int TIMEOUT_MILLS = 10_000;

    public <T> Request<T> add(Request<T> request) {
        new Thread(() -> perform(request), "volley-request").start();
        return request;
    }

    private void perform(Request<?> request) {
        String text;
        int status;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLS);
            connection.setReadTimeout(TIMEOUT_MILLS);
            connection.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            connection.disconnect();
        } catch (IOException e) {
            request.deliverError(new VolleyError(e));
            return;
        }
        if (status >= 200 && status < 300) {
            request.deliverResponse(text);
        } else {
            request.deliverError(new VolleyError("HTTP " + status + ": " + text));
        }
    }
}
