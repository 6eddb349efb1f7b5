/*
 * Singleton that keeps a per-install UUID and the GDPR choice in private SharedPreferences, and
 * POSTs encrypted device and ad-event reports. The preferences come from
 * MopubApplication.getContext(), so attachBaseContext must run before the first getInstance call.
 * Both reports are sent only while the stored status is GDPR_STATUS_ALLOW; the default is
 * GDPR_STATUS_NOT_KNOW, which blocks them. A report is skipped when encryption yields an empty
 * string, and otherwise goes on the shared Volley queue with a custom header. The device report is
 * limited to one run per calendar day through doOnceEveryDay and runs on a new thread.
 */
package com.cyvovia.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cyvovia.proxy.info.ConstantsInfo;
import com.cyvovia.proxy.info.DeviceInfo;
import com.cyvovia.proxy.utils.Calendars;
import com.cyvovia.proxy.utils.CryptoUtils;
import com.mopub.network.Networking;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EventManager {
    public static final int GDPR_STATUS_ALLOW = 0;
    public static final int GDPR_STATUS_DISALLOW = 1;
    public static final int GDPR_STATUS_NOT_KNOW = 2;
    private static final String TAG = "EventManager";
    private static final String PREF_FILE_NAME = "MopubEvent";
    private static final String KEY_USER_UUID = "key_user_uuid_for_event";
    private static final String KEY_GDPR_STATUS = "key_user_gdpr_status";
    private SharedPreferences preferences;
    /**
     * Creates a random UUID on first use and stores it, so later calls return the same value
     * across launches until app data is cleared.
     */
    public String getUserUuid(){
        String uuid = preferences.getString(KEY_USER_UUID, "");
        if (TextUtils.isEmpty(uuid)){
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_USER_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization creates exactly one instance.
     */
    private static class ClassHolder{
        private static final EventManager INSTANCE = new EventManager();
    }

    public static EventManager getInstance(){
        return ClassHolder.INSTANCE;
    }

    private EventManager() {
        EventKeyName.checkKey();
        preferences = MopubApplication.getContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Storing the status and then calling reportDeviceInfoEveryDay means that granting consent
     * sends the day's device report right away if none has run yet. apply updates the in-memory
     * preferences at once, so the check inside sees the new value.
     */
    public void setGdprStatus(int status){
        preferences.edit().putInt(KEY_GDPR_STATUS, status).apply();
        reportDeviceInfoEveryDay();
    }

    public String getGdprStatusStr(){
        return String.valueOf(getGdprStatus());
    }

    public int getGdprStatus(){
        return preferences.getInt(KEY_GDPR_STATUS, GDPR_STATUS_NOT_KNOW);
    }

    public void reportDeviceInfoEveryDay(){
        if (getGdprStatus() != GDPR_STATUS_ALLOW){
            Log.e(TAG, "Could not report info because gdpr status disallow!!!");
            return;
        }
        // doOnceEveryDay runs its runnable on the caller's thread, so the report is wrapped in a
        // new Thread to keep reportDeviceInfo, marked @WorkerThread, off the calling thread.
        doOnceEveryDay(() -> new Thread(this::reportDeviceInfo).start(), "report_device_info_every_day_for_mopub");
    }

    @WorkerThread
    private void reportDeviceInfo(){
        String deviceInfo = DeviceInfo.getDeviceInfo();
        Log.e(TAG, "deviceInfo: " + deviceInfo);
        String params = CryptoUtils.encrypt(deviceInfo);
        if (TextUtils.isEmpty(params)){
            return;
        }
        String url = ConstantsInfo.getBaseUrl() + "devices";
        RequestQueue queue = Networking.getRequestQueue(MopubApplication.getContext());
        // Response and error are only logged. A failed request is not retried, and the day is
        // already marked as done by doOnceEveryDay.
        queue.add(new StringRequest(Request.Method.POST, url, response -> {
            Log.e(TAG, "device info successfully: " +  CryptoUtils.decrypt(response));
        }, error -> {
            Log.e(TAG, "device info failure: " + error);
        }){
            @Override
            public byte[] getBody() {
                // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
                return params.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                return getHeaderMap();
            }
        });
    }

    private Map<String, String> getHeaderMap() {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("group", "infinigames.mobi");
        return headerMap;
    }

    /**
     * Unlike the device report, this encrypts and enqueues on the caller's thread and has no daily
     * limit, so each call sends one request.
     */
    public void reportAdInfo(String eventJson){
        if (getGdprStatus() != GDPR_STATUS_ALLOW){
            Log.e(TAG, "Could not report info because gdpr status disallow!!!");
            return;
        }
        Log.e(TAG, "adInfo: " + eventJson);
        String params = CryptoUtils.encrypt(eventJson);
        if (TextUtils.isEmpty(params)){
            return;
        }
        String url = ConstantsInfo.getBaseUrl() + "events";
        RequestQueue queue = Networking.getRequestQueue(MopubApplication.getContext());
        queue.add(new StringRequest(Request.Method.POST, url, response -> {
            Log.e(TAG, "event info successfully: " + CryptoUtils.decrypt(response));
        }, error -> {
            Log.e(TAG, "event info failure: " + error);
        }){
            @Override
            public byte[] getBody() {
                return params.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                return getHeaderMap();
            }
        });
    }

    /**
     * The flag is the preference key holding the last run time. When Calendars.isSameDay says the
     * stored time and now differ, the new time is saved before the runnable runs, so a runnable
     * that throws still counts for the day. A flag never written reads as 0.
     */
    public void doOnceEveryDay(@NonNull Runnable runnable, String flag){
        long newTime = DeviceInfo.now();
        long oldTime = preferences.getLong(flag, 0);
        if (!Calendars.isSameDay(oldTime, newTime)){
            preferences.edit().putLong(flag, newTime).apply();
            runnable.run();
        }
    }

    public int getApiv() {
        return 1;
    }
}
