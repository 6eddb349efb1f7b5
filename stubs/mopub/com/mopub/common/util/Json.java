// Stand-in for the MoPub ad SDK's JSON helper (an ad service, not rebuilt here): hands on to
// org.json.
package com.mopub.common.util;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

public class Json {
    /** A null map, as an item without custom params gives, is written as an empty object. */
    public static String mapToJsonString(Map<String, String> map) {
        return new JSONObject(map == null ? Collections.<String, String>emptyMap() : map).toString();
    }
}
