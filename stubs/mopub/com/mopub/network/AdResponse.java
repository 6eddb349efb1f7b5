// Stand-in for the MoPub ad SDK's ad response (an ad service, not rebuilt here): one source of a
// waterfall, built by the ad SDK's caller from its fields.
package com.mopub.network;

import java.util.Map;

public class AdResponse {
    private final String requestId;
    private final long uniqueId;
    private final String adUnitId;
    private final String adGroupId;
    private final String customEventClassName;
    private final Map<String, String> customEventParams;

    public AdResponse(String requestId, long uniqueId, String adUnitId, String adGroupId,
                      String customEventClassName, Map<String, String> customEventParams) {
        this.requestId = requestId;
        this.uniqueId = uniqueId;
        this.adUnitId = adUnitId;
        this.adGroupId = adGroupId;
        this.customEventClassName = customEventClassName;
        this.customEventParams = customEventParams;
    }

    public String getRequestId() {
        return requestId;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdGroupId() {
        return adGroupId;
    }

    public String getCustomEventClassName() {
        return customEventClassName;
    }

    public Map<String, String> getCustomEventParams() {
        return customEventParams;
    }
}
