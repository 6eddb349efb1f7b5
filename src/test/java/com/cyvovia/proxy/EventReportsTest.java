/*
 * Runs the ad event proxy against a local EventServer that shares a known key. Each test starts
 * the server on a free port, points ConstantsInfo at it, and installs AdvertisingIdBinder on the
 * app. Tests then drive EventManager, AdLoaderProxy and DeviceInfo and read the decrypted reports
 * off server.received in arrival order. Reports and their logged answers arrive asynchronously, so
 * the helpers poll the queue and the log with timeouts.
 */
package com.cyvovia.proxy;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvovia.proxy.info.ConstantsInfo;
import com.cyvovia.proxy.info.DeviceInfo;
import com.cyvovia.proxy.utils.Calendars;
import com.cyvovia.proxy.utils.CryptoUtils;
import com.cyvovia.proxy.utils.NetworkStatusUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.network.AdResponse;
import com.mopub.network.MultiAdResponse;
import com.mopub.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import eventserver.EventServer;
import playservices.AdvertisingIdBinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reports as the app sends them, to the event server stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public class EventReportsTest {
    private static final String KEY = "0123456789abcdef";
    private static final String UNIT = "unit-1";
    private Application app;
    private EventServer server;
    private AdvertisingIdBinder playServices;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port; getPort then reads the chosen one so the base
        // URL can point at it.
        server = new EventServer(0, KEY);
        // Both sides use the same KEY, which lets the server decrypt what CryptoUtils encrypts;
        // with different keys every report would get status 400.
        ConstantsInfo.init("2.5", 25, "http://127.0.0.1:" + server.getPort() + "/", KEY, null);
        playServices = AdvertisingIdBinder.installOn(app);
    }

    /** EventManager outlives each test's app: its consent, user id and daily slots start anew. */
    @After
    public void tearDown() throws Exception {
        server.stop();
        // Passing null drops the zone set by the request-summary test, so later tests see the
        // system default again.
        TimeZone.setDefault(null);
        Field preferences = EventManager.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        ((SharedPreferences) preferences.get(EventManager.getInstance())).edit().clear().commit();
    }

    @Test
    public void grantingConsentSendsTheDeviceReportOnceADay() throws Exception {
        EventManager events = EventManager.getInstance();
        events.setGdprStatus(EventManager.GDPR_STATUS_DISALLOW);
        // Moving from refusal to consent is what sends the device report; next fails if none
        // arrives within ten seconds.
        events.setGdprStatus(EventManager.GDPR_STATUS_ALLOW);
        JSONObject device = next("/devices");
        assertEquals(playServices.advertisingId, device.getString(EventKeyName.GAID));
        assertEquals("com.garvevia.match3.casual", device.getString(EventKeyName.APP_BUNDLE));
        assertEquals(events.getUserUuid(), device.getString(EventKeyName.UUID));
        // Granted consent shows up in reports as "0".
        assertEquals("0", device.getString(EventKeyName.GDPR_STATUS));
        assertEquals("2.5", device.getString(EventKeyName.APP_VERSION_NAME));
        awaitLog("device info successfully: {\"status\":\"ok\",\"path\":\"/devices\"");

        // Granting again on the same day and asking for the daily report both send nothing,
        // because today's slot is taken; half a second of silence is the check.
        events.setGdprStatus(EventManager.GDPR_STATUS_ALLOW);
        events.reportDeviceInfoEveryDay();
        assertNull(server.received.poll(500, TimeUnit.MILLISECONDS));
        long now = DeviceInfo.now();
        // Confirms that a day earlier counts as a different calendar day, so the silence above
        // comes from the stored slot.
        assertFalse(Calendars.isSameDay(now, now - TimeUnit.DAYS.toMillis(1)));
    }

    @Test
    public void onlyConsentLetsEventsOut() throws Exception {
        EventManager events = EventManager.getInstance();
        // Events made while consent is unknown or refused are dropped, not queued. Only the
        // "allowed" event reaches the server, and nothing follows it.
        events.reportAdInfo("{\"sent\":\"unknown\"}");
        events.setGdprStatus(EventManager.GDPR_STATUS_DISALLOW);
        events.reportAdInfo("{\"sent\":\"refused\"}");
        allow();
        events.reportAdInfo("{\"sent\":\"allowed\"}");
        assertEquals("allowed", next("/events").getString("sent"));
        assertNull(server.received.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void advertisingIdIsBlankWhenRefusedOrWithoutPlayServices() throws Exception {
        // getDeviceInfo runs on another thread because the advertising-id lookup blocks and is
        // marked for worker threads.
        EventManager.getInstance().setGdprStatus(EventManager.GDPR_STATUS_DISALLOW);
        assertEquals("", deviceInfoOnWorker().getString(EventKeyName.GAID));

        // Unknown consent still reads the id. Refusal blanks it, and so does removing the Play
        // services package, which AdvertisingIdClient checks before binding.
        EventManager.getInstance().setGdprStatus(EventManager.GDPR_STATUS_NOT_KNOW);
        assertEquals(playServices.advertisingId, deviceInfoOnWorker().getString(EventKeyName.GAID));
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        assertEquals("", deviceInfoOnWorker().getString(EventKeyName.GAID));
    }

    @Test
    public void requestSummaryMapsEachSourceInResponseOrder() throws Exception {
        allow();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        long before = DeviceInfo.now();
        AdLoaderProxy proxy = new AdLoaderProxy();
        proxy.resetAdInfo();
        // Six responses exercise vendor mapping by class name and params. Response 3 joins zoneId
        // and gameId as "video_g-3", and response 4 takes adUnitID over adunit. Responses 5 and 6,
        // with an empty or unknown class name, fall back to mopub with the id UNIT + "_group-" +
        // id.
        proxy.onLoadAdInfoSuccess(new MultiAdResponse(Arrays.asList(
                response(1, "com.applovin.mediation.AppLovinInterstitial", Map.of("zone_id", "z-1")),
                response(2, "FacebookBanner", Map.of("placement_id", "p-2")),
                response(3, "UnityRewardedVideo", Map.of("zoneId", "video", "gameId", "g-3")),
                response(4, "GooglePlayServicesBanner", Map.of("adUnitID", "first", "adunit", "second")),
                response(5, "", null),
                response(6, "com.example.OtherNetworkBanner", Collections.emptyMap()))));
        // Only sources 2 and 4 are started. Untouched items carry no load result, the failure
        // records the error name, and the success records "match".
        proxy.onAdLoadStart(2);
        proxy.onAdLoadFailed(2, MoPubErrorCode.NO_FILL);
        proxy.onAdLoadStart(4);
        proxy.onAdLoadSuccess(4);
        proxy.onAdRequestSummary(UNIT, "banner");

        JSONObject event = next("/events");
        assertEquals(0, event.getInt(EventKeyName.EVENT_TYPE));
        assertEquals("request_summary", event.getString(EventKeyName.EVENT_NAME));
        // The request id matches the sixth response, not the one that loaded, which would be
        // "req-4".
        assertEquals("req-6", event.getString(EventKeyName.REQUEST_ID));
        JSONArray items = event.getJSONObject(EventKeyName.EVENT_META).getJSONArray(EventKeyName.REQUEST_LIST);
        String[] vendors = {"applovin", "facebook", "unity", "admob", "mopub", "mopub"};
        String[] ids = {"z-1", "p-2", "video_g-3", "first", UNIT + "_group-5", UNIT + "_group-6"};
        String[] results = {null, "NO_FILL", null, "match", null, null};
        assertEquals(vendors.length, items.length());
        for (int i = 0; i < vendors.length; i++) {
            JSONObject item = items.getJSONObject(i);
            assertEquals(vendors[i], item.getString(EventKeyName.VENDOR));
            assertEquals(ids[i], item.getString(EventKeyName.ID));
            assertEquals(results[i], item.optString(EventKeyName.LOAD_RESULT, null));
        }
        // The clock runs in real time, so the timing fields only get loose bounds around the test.
        assertTrue(items.getJSONObject(3).getLong(EventKeyName.START_TIME) >= before);
        assertTrue(items.getJSONObject(3).getLong(EventKeyName.END_TIME) <= DeviceInfo.now());

        assertEquals(playServices.advertisingId, event.getString(EventKeyName.GAID));
        assertEquals(EventManager.getInstance().getUserUuid(), event.getString(EventKeyName.UUID));
        // The test leaves Robolectric's default active network in place, and it reads as "mobile".
        assertEquals("mobile", event.getString(EventKeyName.NETWORK_TYPE));
        assertEquals(UNIT, event.getString(EventKeyName.PLACEMENT_NAME));
        assertEquals(25, event.getInt(EventKeyName.APP_VERSION_CODE));
        assertEquals("com.garvevia.match3.casual", event.getString(EventKeyName.APP_BUNDLE));
        assertEquals("0", event.getString(EventKeyName.GDPR_STATUS));
        assertEquals(1, event.getInt(EventKeyName.APIV));
        // The logged line holds the server's acknowledgement in plain JSON, which shows the app
        // decrypted the answer.
        awaitLog("event info successfully: {\"status\":\"ok\",\"path\":\"/events\"");
    }

    @Test
    public void showReportsNeedALoadedItemAndCarryDurations() throws Exception {
        allow();
        AdLoaderProxy proxy = new AdLoaderProxy();
        // After a failed ad-info load there is no loaded item. Only the chance report goes out,
        // with request id "volleyError", while impression, click, return and close are dropped.
        proxy.onLoadAdInfoError(new VolleyError("offline"));
        proxy.onAdImpression(UNIT, "interstitial", "c");
        proxy.onAdClick(UNIT, "interstitial", "c");
        proxy.onAdReturn(UNIT, "interstitial", "c");
        proxy.onAdClose(UNIT, "interstitial", "c");
        proxy.onAdChance(UNIT, "interstitial", "c");
        JSONObject chance = next("/events");
        assertEquals(1, chance.getInt(EventKeyName.EVENT_TYPE));
        assertEquals("volleyError", chance.getString(EventKeyName.REQUEST_ID));
        assertNull(server.received.poll(300, TimeUnit.MILLISECONDS));

        proxy.resetAdInfo();
        // One loaded item lets the show reports out. meta checks each report's type: 2 impression,
        // 3 click, 4 return, 5 close.
        proxy.onLoadAdInfoSuccess(new MultiAdResponse(Collections.singletonList(response(7, "", null))));
        proxy.onAdLoadSuccess(7);
        proxy.onAdClick(UNIT, "interstitial", "c");
        // A click before any impression has nothing to measure from, so its duration is -1.
        assertEquals(-1, meta(3).getLong(EventKeyName.DURATION));
        Thread.sleep(30);
        proxy.onAdImpression(UNIT, "interstitial", "c");
        // Each 30 ms sleep before a report sets a lower bound on its duration. The close still
        // spans those sleeps, so it is at least 30 too.
        assertTrue(meta(2).getLong(EventKeyName.DURATION) >= 30);
        Thread.sleep(30);
        proxy.onAdClick(UNIT, "interstitial", "c");
        assertTrue(meta(3).getLong(EventKeyName.DURATION) >= 30);
        proxy.onAdReturn(UNIT, "interstitial", "c");
        assertTrue(meta(4).getLong(EventKeyName.DURATION) >= 0);
        proxy.onAdReward();
        proxy.onAdClose(UNIT, "interstitial", "c");
        JSONObject close = meta(5);
        // The reward before the first close makes ad_finish 1. A second close with no new reward
        // gives 0, so the flag does not carry over.
        assertEquals(1, close.getInt(EventKeyName.AD_FINISH));
        assertTrue(close.getLong(EventKeyName.DURATION) >= 30);
        proxy.onAdClose(UNIT, "interstitial", "c");
        assertEquals(0, meta(5).getInt(EventKeyName.AD_FINISH));
    }

    @Test
    public void encryptionRoundTripsAndAWrongKeyFails() {
        // decrypt uses the key from ConstantsInfo at the time of the call, so after
        // re-initialising with another key it returns null instead of throwing.
        String sealed = CryptoUtils.encrypt("{\"ete\":1}");
        assertEquals("{\"ete\":1}", CryptoUtils.decrypt(sealed));
        ConstantsInfo.init("2.5", 25, "http://127.0.0.1/", "fedcba9876543210", null);
        assertNull(CryptoUtils.decrypt(sealed));
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", NetworkStatusUtils.getNetworkType(app));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("none", NetworkStatusUtils.getNetworkType(app));
    }

    @Test
    public void waterfallRequestJsonNestsItemsAsStrings() throws Exception {
        AdRequestInfo request = AdRequestInfo.generateAdRequest();
        request.setAdRequestId("req-9");
        // AdRequestItem is an inner class, so each item is created through its request instance.
        AdRequestInfo.AdRequestItem loaded = request.new AdRequestItem();
        loaded.setVendorName("admob");
        loaded.setCustomParams(Map.of("adUnitID", "a-1"));
        loaded.setRequestStatus(AdRequestInfo.SUCCESS);
        AdRequestInfo.AdRequestItem failed = request.new AdRequestItem();
        failed.setVendorName("mopub");
        failed.setErrorCode(MoPubErrorCode.NO_FILL);
        failed.setRequestStatus(AdRequestInfo.FAILED);
        request.addRequestItem(loaded);
        request.addRequestItem(failed);
        request.setSuccessItem(loaded);

        // Nested values come out as JSON strings, not objects, so each level is parsed again:
        // success_item, custom_params_json, and request_list with the second item under item1.
        JSONObject json = new JSONObject(request.toJsonString());
        assertEquals("req-9", json.getString("waterfall_request_id"));
        JSONObject success = new JSONObject(json.getString("success_item"));
        assertEquals("admob", success.getString("vendor_name"));
        assertEquals("a-1", new JSONObject(success.getString("custom_params_json")).getString("adUnitID"));
        // An item with no error code gives "". The failed item gives the library's integer code,
        // and its status is "1" for FAILED.
        assertEquals("", success.getString("error_code"));
        JSONObject second = new JSONObject(new JSONObject(json.getString("request_list")).getString("item1"));
        assertEquals("mopub", second.getString("vendor_name"));
        assertEquals(String.valueOf(MoPubErrorCode.NO_FILL.getIntCode()), second.getString("error_code"));
        assertEquals("1", second.getString("status"));
        // Items with no custom params serialise them as "{}".
        assertEquals("{}", failed.getCustomParamJson());

        // The copy has its own list holding equal items, and the very same success item instance.
        AdRequestInfo copy = request.copy();
        assertEquals("req-9", copy.getAdRequestId());
        assertSame(loaded, copy.getSuccessItem());
        assertEquals(request.getAdRequestItemList(), copy.getAdRequestItemList());
        assertNotSame(request.getAdRequestItemList(), copy.getAdRequestItemList());
    }

    private static AdResponse response(int id, String className, Map<String, String> params) {
        // Each response gets request id "req-" + id and group "group-" + id, which the summary's
        // ids and request id reflect.
        return new AdResponse("req-" + id, id, UNIT, "group-" + id, className, params);
    }

    /** Grants consent and takes the device report that granting sends. */
    private void allow() throws Exception {
        EventManager.getInstance().setGdprStatus(EventManager.GDPR_STATUS_ALLOW);
        next("/devices");
    }

    private JSONObject next(String path) throws Exception {
        // Waits up to ten seconds for the next report, then checks its path and group header
        // before parsing its JSON.
        EventServer.Report report = server.received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report reached the server", report);
        assertEquals(path, report.path());
        assertEquals("infinigames.mobi", report.group());
        return new JSONObject(report.json());
    }

    private JSONObject meta(int eventType) throws Exception {
        JSONObject event = next("/events");
        assertEquals(eventType, event.getInt(EventKeyName.EVENT_TYPE));
        return event.getJSONObject(EventKeyName.EVENT_META);
    }

    private static JSONObject deviceInfoOnWorker() throws Exception {
        // Each call uses a new single-thread executor to keep the blocking lookup off the test
        // thread; get caps the wait at ten seconds.
        return new JSONObject(Executors.newSingleThreadExecutor().submit(DeviceInfo::getDeviceInfo).get(10, TimeUnit.SECONDS));
    }

    private static void awaitLog(String start) throws InterruptedException {
        // Checks the EventManager log tag every 100 ms, about ten seconds in all, because the
        // answer is logged only after the report's response returns.
        for (int i = 0; i < 100; i++) {
            if (ShadowLog.getLogsForTag("EventManager").stream().anyMatch(log -> log.msg.startsWith(start))) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not logged: " + start);
    }
}
