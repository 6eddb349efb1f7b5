/*
 * Builds the common JSON payload for one ad event. attachAdCommonInfo merges the caller's event
 * type, request ID, placement and metadata object with device, app and consent fields read from
 * DeviceInfo, ConstantsInfo and EventManager, and returns the result as text. The event type is
 * written both as a number and as the name getEventName gives it, so the two fields come from the
 * same value. If ConstantsInfo.init has not run, the version fields and the placement name fall
 * back to their unset values.
 */
package com.cyvovia.proxy.info;

import android.content.Context;

import com.cyvovia.proxy.EventKeyName;
import com.cyvovia.proxy.EventManager;
import com.cyvovia.proxy.MopubApplication;
import com.cyvovia.proxy.utils.NetworkStatusUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {
    /**
     * Event type codes run from 0 to 5, and each has a name in getEventName; any other value makes
     * that method throw.
     */
    public static final int EVENT_TYPE_REQUEST_SUMMARY = 0;
    public static final int EVENT_TYPE_AD_CHANCE = 1;
    public static final int EVENT_TYPE_AD_IMPRESSION = 2;
    public static final int EVENT_TYPE_AD_CLICK = 3;
    public static final int EVENT_TYPE_AD_RETURN = 4;
    public static final int EVENT_TYPE_AD_REWARD = 5;

    public static final String AD_FORMAT_BANNER = "BANNER";
    public static final String AD_FORMAT_NATIVE = "native";
    public static final String AD_FORMAT_INTERSTITIAL = "interstitial";
    public static final String AD_FORMAT_REWARDED_VIDEO = "rewardedvideo";
    public static final String AD_FORMAT_SPLASH = "splash";
    
    /**
     * Returns the JSON text, or null if a JSONException stops the build. An unknown eventType
     * throws IllegalStateException from getEventName, which this catch does not cover, so that
     * exception reaches the caller.
     */
    public static String attachAdCommonInfo(int eventType, String requestId, String placementId , JSONObject obj) {
        try {
            Context context  = MopubApplication.getContext();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(EventKeyName.getEventTime(), DeviceInfo.now());
            jsonObject.put(EventKeyName.getGaid(), DeviceInfo.getGaid());
            jsonObject.put(EventKeyName.getTimeZone(), DeviceInfo.getTimeZone());
            jsonObject.put(EventKeyName.getUuid(), EventManager.getInstance().getUserUuid());
            jsonObject.put(EventKeyName.getEventName(), getEventName(eventType));
            jsonObject.put(EventKeyName.getEventType(), eventType);
            jsonObject.put(EventKeyName.getEventMeta(), obj);
            jsonObject.put(EventKeyName.getRequestId(), requestId);
            jsonObject.put(EventKeyName.getNetworkType(), NetworkStatusUtils.getNetworkType(context));
            // The placement ID is turned into a name through the ConstantsInfo map. With no map it
            // is sent unchanged, and an ID missing from a set map gives null.
            jsonObject.put(EventKeyName.getPlacementName(), ConstantsInfo.getAdPlacementName(placementId));
            jsonObject.put(EventKeyName.getAppVersionName(), ConstantsInfo.getVersionName());
            jsonObject.put(EventKeyName.getAppVersionCode(), ConstantsInfo.getVersionCode());
            jsonObject.put(EventKeyName.getAppBundle(), DeviceInfo.getAppBundle(context));
            jsonObject.put(EventKeyName.getCountry(), DeviceInfo.getCountry());
            jsonObject.put(EventKeyName.getPlatform(), DeviceInfo.getPlatform());
            jsonObject.put(EventKeyName.getGdprStatus(), EventManager.getInstance().getGdprStatusStr());
            jsonObject.put(EventKeyName.getApiv(), EventManager.getInstance().getApiv());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    
    /**
     * Maps an event type code to its name, so 2 becomes ad_impression; codes outside 0 to 5 throw
     * IllegalStateException.
     */
    private static String getEventName(int eventType) {
        String eventName;
        switch (eventType) {
            case EVENT_TYPE_REQUEST_SUMMARY:
                eventName = "request_summary";
                break;
            case EVENT_TYPE_AD_CHANCE:
                eventName = "ad_chance";
                break;
            case EVENT_TYPE_AD_IMPRESSION:
                eventName = "ad_impression";
                break;
            case EVENT_TYPE_AD_CLICK:
                eventName = "ad_click";
                break;
            case EVENT_TYPE_AD_RETURN:
                eventName = "ad_return";
                break;
            case EVENT_TYPE_AD_REWARD:
                eventName = "ad_reward";
                break;
            default:
                throw new IllegalStateException("There is no eventType: " + eventType);
        }
        return eventName;
    }

}
