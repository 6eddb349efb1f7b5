/*
 * Gathers device, locale and app facts. getDeviceInfo puts each one into a JSON object under key
 * names from EventKeyName, and AdInfo also calls several of the public getters one by one for its
 * event payloads. The country code falls back from SIM to network to system locale, and the same
 * code is the prefix of the language field. The advertising ID is left empty when EventManager
 * reports the disallowed consent status.
 */
package com.cyvovia.proxy.info;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.cyvovia.proxy.EventKeyName;
import com.cyvovia.proxy.EventManager;
import com.cyvovia.proxy.MopubApplication;
import com.cyvovia.proxy.utils.AdvertisingIdClient;
import com.mopub.network.Networking;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private static final String TAG = "DA_DeviceInfo";

    /**
     * Runs on a worker thread because it reads /proc/cpuinfo, among other lookups. A JSONException
     * is only printed, so the object filled up to that point is still returned rather than null.
     */
    @WorkerThread
    public static String getDeviceInfo() {
        JSONObject object = new JSONObject();
        try {
            Context context  = MopubApplication.getContext();
            object.put(EventKeyName.getEventTime(),now());
            object.put(EventKeyName.getAppVersionName(),ConstantsInfo.getVersionName());
            object.put(EventKeyName.getAppVersionCode(),ConstantsInfo.getVersionCode());
            object.put(EventKeyName.getCpuModel(),getCpuModel());
            object.put(EventKeyName.getFingerprint(),getFingerPrint());
            object.put(EventKeyName.getOsVersion(),getOsVersion());
            object.put(EventKeyName.getCountry(),getCountry());
            object.put(EventKeyName.getPlatform(),getPlatform());
            object.put(EventKeyName.getDeviceType(),getDeviceType(context));
            object.put(EventKeyName.getDeviceBrand(),getDeviceBrand());
            object.put(EventKeyName.getDeviceModel(),getDeviceModel());
            object.put(EventKeyName.getLanguage(),getLanguage());
            object.put(EventKeyName.getSdkInt(),getSdkInt());
            object.put(EventKeyName.getUuid(), EventManager.getInstance().getUserUuid());
            object.put(EventKeyName.getTimeZone(),getTimeZone());
            object.put(EventKeyName.getAppBundle(),getAppBundle(context));
            object.put(EventKeyName.getGdprStatus(),EventManager.getInstance().getGdprStatusStr());
            object.put(EventKeyName.getGaid(), getGaid());
            object.put(EventKeyName.getUserAgent(),getUserAgent(context));
            object.put(EventKeyName.getCountrySource(),"setting");
            object.put(EventKeyName.getApiv(),EventManager.getInstance().getApiv());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * 获取CPU型号（/proc/cpuinfo 中的 Hardware 行）
     */
    public static String getCpuModel() {
        try (FileReader fr = new FileReader("/proc/cpuinfo");
             BufferedReader br = new BufferedReader(fr)) {
            String text;
            while ((text = br.readLine()) != null) {
                // Uses the first line that contains Hardware and returns the untrimmed text after
                // its first colon, so "Hardware : X" gives " X". With no such line, or on a read
                // error, the result is empty.
                if (text.contains("Hardware")) {
                    return text.split(":")[1];
                }
            }
        } catch (IOException e) {
            return "";
        }

        return "";
    }

    private static String getFingerPrint() {
        return Build.FINGERPRINT;
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCountry(){

        String countryCode = getSimCountryCode(MopubApplication.getContext());

        // The locale country is used only when both the SIM and network codes are empty; if all
        // three are empty, the result is an empty string.
        if(TextUtils.isEmpty(countryCode)){
            countryCode = getLocalCountry(MopubApplication.getContext());
        }
        // Upper-cases the code, so a SIM code of us becomes US.
        return countryCode.toUpperCase();
    }

    public static String getSimCountryCode(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // A SIM country code takes priority over the network one, and both are trimmed. A
            // missing telephony service gives an empty string.
            if (!TextUtils.isEmpty(tm.getSimCountryIso())) {
                return tm.getSimCountryIso().trim();
            }
            if (!TextUtils.isEmpty(tm.getNetworkCountryIso())) {
                return tm.getNetworkCountryIso().trim();
            }
        }

        return "";
    }

    public static String getLocalCountry(Context context){
        Locale locale = getSystemLocale(context);
        if(locale == null || TextUtils.isEmpty(locale.getCountry())){
            return "";
        }else {
            return locale.getCountry();
        }
    }

    private static Locale getSystemLocale(Context context) {
        if (context == null) {
            return null;
        }

        // From API 24 the first entry of the locale list is used; older releases expose only the
        // single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }
    
    public static String getDeviceType(Context context) {
        String deviceType = "Phone";
        // Masks out the screen size class. Large and extra-large layouts both count as Pad, and
        // anything smaller counts as Phone.
        boolean isTablet = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        if(isTablet){
            deviceType = "Pad";
        }

        return deviceType;
    }
    
    private static String getDeviceBrand() {
        return Build.BRAND;
    }

    private static String getDeviceModel() {
        return Build.MODEL;
    }

    private static String getLanguage() {
        // Puts the country first and then the language, so a US device set to English gives US-en.
        // Each call repeats the full country lookup.
        return getCountry() + "-" + Locale.getDefault().getLanguage();
    }

    private static String getSdkInt() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static int getTimeZone() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // ZONE_OFFSET is the raw offset in milliseconds, without daylight saving, so UTC+8 gives
        // 28800000 / 1000 = 28800 seconds.
        return calendar.get(Calendar.ZONE_OFFSET) / 1000;
    }

    //包名
    public static String getAppBundle(Context context) {
        return context.getPackageName();
    }

    //当前utc时间
    public static long now() {
        // Returns epoch milliseconds, which do not depend on the time zone; this is why utcNow can
        // return the same value.
        return System.currentTimeMillis();
    }

    public static long utcNow() {
        return now();
    }

    public static String getUserAgent(Context context){
        return Networking.getUserAgent(context);
    }

    public static String getGaid() {
        // When consent is disallowed, an empty string is returned and no advertising ID lookup is
        // made.
        if(EventManager.getInstance().getGdprStatus() == EventManager.GDPR_STATUS_DISALLOW){
            return "";
        }else {
            return AdvertisingIdClient.getGoogleAdId(MopubApplication.getContext());
        }
    }

    public static String getPlatform() {
        return "Android";
    }
    
}
