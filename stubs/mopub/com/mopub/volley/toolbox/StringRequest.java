// Stand-in for the MoPub ad SDK's Volley string request (an ad service, not rebuilt here).
package com.mopub.volley.toolbox;

import com.mopub.volley.Request;
import com.mopub.volley.Response;

public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(String text) {
        if (listener != null) {
            listener.onResponse(text);
        }
    }
}
