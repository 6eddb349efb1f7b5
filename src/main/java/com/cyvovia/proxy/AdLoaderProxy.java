/*
 * Tracks one round of ad requests for an ad unit and reports each step as a JSON event.
 * onLoadAdInfoSuccess turns each MoPub AdResponse into an AdRequestItem with a network name and
 * id. The load callbacks then find items by unique id to stamp times and results. A load success
 * picks the item that the impression, click, return and close reports use later. Each report
 * builds a JSONObject and passes it to reportAdInfo, which adds common fields and sends it through
 * EventManager on a new thread. resetAdInfo starts a fresh round by dropping the items, the shown
 * item and the reward flag.
 */
package com.cyvovia.proxy;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.cyvovia.proxy.info.AdInfo;
import com.cyvovia.proxy.info.DeviceInfo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.network.AdResponse;
import com.mopub.network.MultiAdResponse;
import com.mopub.volley.VolleyError;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLoaderProxy {

    public static final long ERROR_UNIQUE_ID = -1;
    public static final String ERROR_STR_VALUE = "error";

    /**
     * Never null: both the initializer and resetAdInfo assign a fresh instance, so the load and
     * report methods use it without checks.
     */
    @NonNull
    private AdRequestInfo adRequestInfo = new AdRequestInfo();

    /**
     * Set only by onAdLoadSuccess and cleared by resetAdInfo; while it is null, the impression,
     * click, return and close reports return without sending anything.
     */
    private AdRequestInfo.AdRequestItem currentShowAdItem;

    /**
     * Set by onAdReward and read by onAdClose to fill the finish flag; onAdClose clears it after
     * sending.
     */
    private boolean isAdRewarded = false;

    public void resetAdInfo() {
        adRequestInfo = new AdRequestInfo();
        currentShowAdItem = null;
        isAdRewarded = false;
    }

    /**
     * The error itself is not stored; only the request id is replaced by the marker "volleyError",
     * which later reports carry as their request id.
     */
    public void onLoadAdInfoError(VolleyError volleyError) {
        adRequestInfo.setAdRequestId("volleyError");
    }

    public void onLoadAdInfoSuccess(MultiAdResponse multiAdResponse) {
        // Each response becomes one item appended to the current round; the request id is
        // overwritten for every response, so reports use the last response's id.
        for (AdResponse adResponse : multiAdResponse.getAdResponseList()) {
            // Creating the inner class this way binds the item to this particular AdRequestInfo
            // instance.
            AdRequestInfo.AdRequestItem item = adRequestInfo.new AdRequestItem();

            adRequestInfo.setAdRequestId(adResponse.getRequestId());
            Pair<String, String> vendorPair = getVendorInfo(adResponse);
            item.setVendorName(vendorPair.first);
            item.setId(vendorPair.second);
            item.setUniqueId(adResponse.getUniqueId());
            item.setCustomClassName(adResponse.getCustomEventClassName());
            item.setCustomParams(adResponse.getCustomEventParams());
            item.setGroupId(adResponse.getAdGroupId());
            adRequestInfo.addRequestItem(item);
        }
    }

    /**
     * Derives a (network name, placement id) pair from the custom event class name. The name is
     * uppercased and tested for known network substrings in a fixed order, so the first matching
     * branch wins. An empty or null class name, or one matching no branch, falls back to "mopub"
     * with the id ad unit id + "_" + ad group id; for example, unit "abc" and group 7 give
     * "abc_7".
     */
    private Pair<String, String> getVendorInfo(AdResponse adResponse) {
        String vendorName;
        String id;

        String className = adResponse.getCustomEventClassName();
        Map<String, String> customParams = adResponse.getCustomEventParams();

        if (TextUtils.isEmpty(className)) {
            vendorName = "mopub";
            id = adResponse.getAdUnitId() + "_" + adResponse.getAdGroupId();
        } else {
            String classNameUpper = className.toUpperCase();
            if (classNameUpper.contains("APPLOVIN")) {
                vendorName = "applovin";
                // Each network branch reads its own param key; when params exist but the key is
                // absent the id is null, and when there are no params it is the empty string.
                if (customParams != null) {
                    id = customParams.get("zone_id");
                } else {
                    id = "";
                }
            } else if (classNameUpper.contains("FACEBOOK")) {
                vendorName = "facebook";
                if (customParams != null) {
                    id = customParams.get("placement_id");
                } else {
                    id = "";
                }
            } else if (classNameUpper.contains("IRONSOURCE")) {
                vendorName = "ironsource";
                if (customParams != null) {
                    id = customParams.get("instanceId");
                } else {
                    id = "";
                }
            } else if (classNameUpper.contains("UNITY")) {
                vendorName = "unity";
                if (customParams != null) {
                    // String concatenation turns a missing value into the text "null", so zoneId
                    // "z1" with no gameId gives "z1_null".
                    id = customParams.get("zoneId") + "_" + customParams.get("gameId");
                } else {
                    id = "";
                }
            } else if (classNameUpper.contains("TAPJOY")) {
                vendorName = "tapjoy";
                if (customParams != null) {
                    id = customParams.get("name");
                } else {
                    id = "";
                }
            } else if (classNameUpper.contains("GOOGLEPLAY") || classNameUpper.contains("GOOGLEADMOB")) {
                vendorName = "admob";
                if (customParams != null) {
                    // Prefers adUnitID and falls back to adunit when that key is missing.
                    if (customParams.containsKey("adUnitID")) {
                        id = customParams.get("adUnitID");
                    } else {
                        id = customParams.get("adunit");
                    }
                } else {
                    id = "";
                }
            } else if (classNameUpper.contains("SMAATO")) {
                vendorName = "smaato";
                if (customParams != null) {
                    id = customParams.get("adspaceId");
                } else {
                    id = "";
                }
            } else {
                vendorName = "mopub";
                id = adResponse.getAdUnitId() + "_" + adResponse.getAdGroupId();
            }
        }

        return new Pair<>(vendorName, id);
    }

    /* -------------- Load line Report ----------------- */

    public void onAdLoadFailed(long uniqueId, @NonNull MoPubErrorCode errorCode) {
        // Only the first item whose unique id matches is updated; an unknown id changes nothing.
        // The error code's enum name doubles as the load result text.
        for (AdRequestInfo.AdRequestItem item : adRequestInfo.getAdRequestItemList()) {
            if (uniqueId == item.getUniqueId()) {
                item.setRequestStatus(AdRequestInfo.FAILED);
                item.setRequestEndTime(DeviceInfo.utcNow());
                item.setLoadResult(errorCode.name());
                item.setErrorCode(errorCode);
                break;
            }
        }
    }

    /**
     * Marks the matched item successful with result "match", records it as the round's success
     * item and makes it the shown item for the later show reports. A later success replaces the
     * shown item, and an unknown id leaves everything unchanged.
     */
    public void onAdLoadSuccess(long uniqueId) {
        for (AdRequestInfo.AdRequestItem item : adRequestInfo.getAdRequestItemList()) {
            if (uniqueId == item.getUniqueId()) {
                item.setRequestStatus(AdRequestInfo.SUCCESS);
                item.setRequestEndTime(DeviceInfo.utcNow());
                item.setLoadResult("match");
                adRequestInfo.setSuccessItem(item);
                currentShowAdItem = item;
                break;
            }
        }
    }

    /**
     * Stamps only the start time; status and result stay as they are until onAdLoadFailed or
     * onAdLoadSuccess runs.
     */
    public void onAdLoadStart(long uniqueId) {
        for (AdRequestInfo.AdRequestItem item : adRequestInfo.getAdRequestItemList()) {
            if (uniqueId == item.getUniqueId()) {
                item.setRequestStartTime(DeviceInfo.utcNow());
                break;
            }
        }
    }

    public void onAdRequestSummary(String adUnitId, String format) {
        // Builds one entry per item, each with the same format, whatever the item's status; a
        // JSONException drops the whole summary instead of sending a partial list.
        JSONObject data = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (AdRequestInfo.AdRequestItem item : adRequestInfo.getAdRequestItemList()) {
                JSONObject itemData = new JSONObject();
                itemData.put(EventKeyName.getVendor(), item.getVendorName());
                itemData.put(EventKeyName.getAdFormat(), format);
                itemData.put(EventKeyName.getId(), item.getId());
                itemData.put(EventKeyName.getStartTime(), item.getRequestStartTime());
                itemData.put(EventKeyName.getEndTime(), item.getRequestEndTime());
                itemData.put(EventKeyName.getLoadResult(), item.getLoadResult());
                jsonArray.put(itemData);
            }

            data.put(EventKeyName.getRequestList(), jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        reportAdInfo(AdInfo.EVENT_TYPE_REQUEST_SUMMARY, adRequestInfo.getAdRequestId(), adUnitId, data);
    }

    /* ------------ Ads Report ---------------------- */
    public void onAdChance(String adUnitId, String format, String adChance) {
        // Needs no loaded item; the start time is now and the duration is fixed at 0.
        JSONObject data = new JSONObject();
        try {
            data.put(EventKeyName.getAdChanceName(), adChance);
            data.put(EventKeyName.getAdFormat(), format);
            data.put(EventKeyName.getStartTime(), DeviceInfo.utcNow());
            data.put(EventKeyName.getDuration(), 0);
        } catch (JSONException e) {
            return;
        }
        reportAdInfo(AdInfo.EVENT_TYPE_AD_CHANCE, adRequestInfo.getAdRequestId(), adUnitId, data);
    }

    public void onAdImpression(String adUnitId, String format, String adChance) {
        if (currentShowAdItem == null) {
            return;
        }
        // The impression time is stamped before the duration is computed, so impressionTime below
        // is the current time.
        currentShowAdItem.setAdImpressionTimeMills(DeviceInfo.now());

        JSONObject data = new JSONObject();
        try {
            data.put(EventKeyName.getAdChanceName(), adChance);
            data.put(EventKeyName.getAdFormat(), format);
            data.put(EventKeyName.getVendor(), currentShowAdItem.getVendorName());
            data.put(EventKeyName.getId(), currentShowAdItem.getId());

            // Duration is the gap from the first click to this impression; for example, a click at
            // 1000 and an impression at 1500 give 500. It stays 0 when there is no click or the
            // click is later than the impression.
            long duration = 0;
            if (currentShowAdItem.isClicked()) {
                long firstClickTime = currentShowAdItem.getFirstClickTimeMills();
                long impressionTime = currentShowAdItem.getAdImpressionTimeMills();
                duration = firstClickTime > impressionTime ? 0 : (impressionTime - firstClickTime);
            }
            data.put(EventKeyName.getDuration(), duration);
        } catch (JSONException e) {
            return;
        }
        reportAdInfo(AdInfo.EVENT_TYPE_AD_IMPRESSION, adRequestInfo.getAdRequestId(), adUnitId, data);
    }

    public void onAdClick(String adUnitId, String format, String adChance) {
        if (currentShowAdItem == null) {
            return;
        }
        currentShowAdItem.setAdClickTimeMills(DeviceInfo.now());

        JSONObject data = new JSONObject();
        try {
            data.put(EventKeyName.getAdChanceName(), adChance);
            data.put(EventKeyName.getAdFormat(), format);
            data.put(EventKeyName.getVendor(), currentShowAdItem.getVendorName());
            data.put(EventKeyName.getId(), currentShowAdItem.getId());

            // Duration is click time minus impression time; for example, an impression at 2000 and
            // a click at 2600 give 600. It is -1 when there is no impression or the impression
            // comes after the click.
            long duration = -1;
            if (currentShowAdItem.isImpression()) {
                long firstImpressionTime = currentShowAdItem.getAdImpressionTimeMills();
                long clickTime = currentShowAdItem.getAdClickTimeMills();
                duration = firstImpressionTime > clickTime ? -1 : (clickTime - firstImpressionTime);
            }
            data.put(EventKeyName.getDuration(), duration);
        } catch (JSONException e) {
            return;
        }
        reportAdInfo(AdInfo.EVENT_TYPE_AD_CLICK, adRequestInfo.getAdRequestId(), adUnitId, data);
    }

    public void onAdReturn(String adUnitId, String format, String adChance) {
        if (currentShowAdItem == null) {
            return;
        }
        currentShowAdItem.setAdReshowTimeMills(DeviceInfo.now());

        JSONObject data = new JSONObject();
        try {
            data.put(EventKeyName.getAdChanceName(), adChance);
            data.put(EventKeyName.getAdFormat(), format);
            data.put(EventKeyName.getVendor(), currentShowAdItem.getVendorName());
            data.put(EventKeyName.getId(), currentShowAdItem.getId());
            // Gap from the stored click time to the reshow time just stamped above.
            data.put(EventKeyName.getDuration(), currentShowAdItem.getAdReshowTimeMills() - currentShowAdItem.getAdClickTimeMills());
        } catch (JSONException e) {
            return;
        }
        reportAdInfo(AdInfo.EVENT_TYPE_AD_RETURN, adRequestInfo.getAdRequestId(), adUnitId, data);
    }

    /**
     * Only raises the flag; nothing is sent until onAdClose reports it.
     */
    public void onAdReward() {
        Log.e("EventManager", "adInfo: ad reward.......");
        isAdRewarded = true;
    }

    public void onAdClose(String adUnitId, String format, String adChance) {
        if (currentShowAdItem == null) {

            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put(EventKeyName.getAdChanceName(), adChance);
            data.put(EventKeyName.getAdFormat(), format);
            data.put(EventKeyName.getVendor(), currentShowAdItem.getVendorName());
            data.put(EventKeyName.getId(), currentShowAdItem.getId());
            // Duration runs from the stored impression time to now; the finish flag is 1 only if
            // onAdReward ran since the last close that sent a report.
            data.put(EventKeyName.getDuration(), DeviceInfo.now() - currentShowAdItem.getAdImpressionTimeMills());
            data.put(EventKeyName.getAdFinish(), isAdRewarded ? 1 : 0);
        } catch (JSONException e) {
            // On a JSON failure the method returns before the reward flag is cleared, so the flag
            // carries over into the next close.
            return;
        }
        reportAdInfo(AdInfo.EVENT_TYPE_AD_REWARD, adRequestInfo.getAdRequestId(), adUnitId, data);
        // Cleared after sending, so a later close without a reward reports 0.
        isAdRewarded = false;
    }

    private void reportAdInfo(int adType, String adRequestId, String adUnitId, JSONObject data) {
        // The arguments are evaluated on the caller's thread, so a resetAdInfo after this call
        // doesn't change the request id being sent. An empty or null result from
        // attachAdCommonInfo means nothing is sent.
        new Thread(() -> {
            String adInfo = AdInfo.attachAdCommonInfo(adType, adRequestId, adUnitId, data);
            if (TextUtils.isEmpty(adInfo)) {
                return;
            }
            EventManager.getInstance().reportAdInfo(adInfo);
        }).start();
    }
}
