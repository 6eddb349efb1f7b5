// Stand-in for the MoPub ad SDK's Volley error (an ad service, not rebuilt here).
package com.mopub.volley;

public class VolleyError extends Exception {
    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
