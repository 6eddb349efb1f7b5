// Stand-in for the MoPub ad SDK's networking entry (an ad service, not rebuilt here): one request
// queue for the app, and the platform's user agent.
package com.mopub.network;

import android.content.Context;
import android.webkit.WebSettings;

import com.mopub.volley.RequestQueue;

public class Networking {
    private static final RequestQueue REQUEST_QUEUE = new RequestQueue();

    public static RequestQueue getRequestQueue(Context context) {
        return REQUEST_QUEUE;
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
