// Stand-in for the MoPub ad SDK's Volley response callbacks (an ad service, not rebuilt here).
package com.mopub.volley;

public class Response {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
