/*
 * Holds the short key strings used for reported event fields, with getters returning the same
 * constants. Callers fetch a key through a getter and call checkKey alongside. checkKey throws
 * only while IS_DEBUG is true; since IS_DEBUG is false, it does nothing. The constants carry no
 * logic, so the only rule is that each value must stay unique and unchanged, or the receiving side
 * will read the fields wrongly.
 */
package com.cyvovia.proxy;

/**
 * 采用短字串代替关键key值。
 * 使用"EventKeyName.方法名()"获得短字串。使用短字串调用函数时顺带调用"checkKey()"判断。
 * */
public class EventKeyName {
    /**
     * Compile-time false, so checkKey's throw branch can never run in this build.
     */
    private static final boolean IS_DEBUG = false;
    public static final String IP = "i";// user ip address
    public static final String COUNTRY_SOURCE = "ce";// from where getting country info
    public static final String COUNTRY = "cy";
    public static final String TIME_ZONE = "te";//device timezone
    public static final String LANGUAGE = "le";
    public static final String REQUEST_ID = "rd";
    public static final String APP_ID = "ad";
    public static final String APP_BUNDLE = "abe";
    public static final String APP_VERSION_CODE = "ace";
    public static final String APP_VERSION_NAME = "ane";
    public static final String SDK_INT = "st";
    public static final String OS_VERSION = "on";
    public static final String DEVICE_MODEL = "dl";
    public static final String DEVICE_TYPE = "de";
    public static final String USER_AGENT = "ut";
    public static final String PLATFORM = "pm";
    public static final String GDPR_STATUS = "g_s";
    /**
     * Unlike most keys here, ID and ANDROID_ID use full readable strings rather than short
     * abbreviations.
     */
    public static final String ID = "vendor_id";
    public static final String ANDROID_ID = "android_id";
    public static final String CPU_MODEL = "cl";
    public static final String APIV = "av";
    public static final String EVENT_NAME = "ene";
    public static final String EVENT_META = "evema";
    public static final String EVENT_TYPE = "ete";
    public static final String START_TIME = "ste";
    public static final String END_TIME = "endte";
    public static final String EVENT_TIME = "ee";
    public static final String PLACEMENT_NAME = "pne";
    public static final String AD_CHANCE_NAME = "acn";
    public static final String AD_FORMAT = "aft";
    public static final String LOAD_RESULT = "lrt";
    public static final String AD_FINISH = "af";
    public static final String DURATION = "dn";
    public static final String REQUEST_LIST = "rtlt";
    public static final String RAM = "rm";
    public static final String DEVICE_BRAND = "dd";
    public static final String FINGERPRINT = "ft";
    public static final String VENDOR = "vr";

    /**
     * UUID here names a key string only; the value it labels comes from elsewhere, for example
     * EventManager.getUserUuid.
     */
    public static final String UUID = "ud";
    public static final String SCREEN = "sn";
    public static final String NETWORK_TYPE = "ne";
    public static final String GAID = "gd";
    public static final String IDFA = "ia";
    public static final String CARRIER = "cr";
    /**
     * Called from EventManager's constructor, so if IS_DEBUG is switched on, creating the
     * singleton fails with an IllegalStateException.
     */
    public static void checkKey(){
        if(IS_DEBUG){
            throw new IllegalStateException("event key not be obfuscated!");
        }
    }

    /**
     * Each getter returns its constant unchanged; using a getter or the field gives the same
     * string.
     */
    public static String getIp() {
        return IP;
    }

    public static String getCountrySource() {
        return COUNTRY_SOURCE;
    }

    public static String getTimeZone() {
        return TIME_ZONE;
    }

    public static String getLanguage() {
        return LANGUAGE;
    }

    public static String getRequestId() {
        return REQUEST_ID;
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static String getAppBundle() {
        return APP_BUNDLE;
    }

    public static String getAppVersionCode() {
        return APP_VERSION_CODE;
    }

    public static String getAppVersionName() {
        return APP_VERSION_NAME;
    }

    public static String getSdkInt() {
        return SDK_INT;
    }

    public static String getOsVersion() {
        return OS_VERSION;
    }

    public static String getDeviceModel() {
        return DEVICE_MODEL;
    }

    public static String getDeviceType() {
        return DEVICE_TYPE;
    }

    public static String getUserAgent() {
        return USER_AGENT;
    }

    public static String getPlatform() {
        return PLATFORM;
    }

    public static String getGdprStatus() {
        return GDPR_STATUS;
    }

    /**
     * Returns the "vendor_id" key, not an identifier value.
     */
    public static String getId() {
        return ID;
    }

    public static String getAndroidId() {
        return ANDROID_ID;
    }

    public static String getCpuModel() {
        return CPU_MODEL;
    }

    public static String getApiv() {
        return APIV;
    }

    public static String getEventName() {
        return EVENT_NAME;
    }

    public static String getEventMeta() {
        return EVENT_META;
    }

    public static String getEventType() {
        return EVENT_TYPE;
    }

    public static String getStartTime() {
        return START_TIME;
    }

    public static String getEndTime() {
        return END_TIME;
    }

    public static String getEventTime() {
        return EVENT_TIME;
    }

    public static String getPlacementName() {
        return PLACEMENT_NAME;
    }

    public static String getAdChanceName() {
        return AD_CHANCE_NAME;
    }

    public static String getAdFormat() {
        return AD_FORMAT;
    }

    public static String getLoadResult() {
        return LOAD_RESULT;
    }

    public static String getAdFinish() {
        return AD_FINISH;
    }

    public static String getDuration() {
        return DURATION;
    }

    public static String getRequestList() {
        return REQUEST_LIST;
    }

    public static String getRam() {
        return RAM;
    }

    public static String getDeviceBrand() {
        return DEVICE_BRAND;
    }

    public static String getFingerprint() {
        return FINGERPRINT;
    }

    public static String getVendor() {
        return VENDOR;
    }

    public static String getUuid() {
        return UUID;
    }

    public static String getScreen() {
        return SCREEN;
    }

    public static String getNetworkType() {
        return NETWORK_TYPE;
    }

    public static String getGaid() {
        return GAID;
    }

    public static String getIdfa() {
        return IDFA;
    }

    public static String getCarrier() {
        return CARRIER;
    }

    /**
     * Placed last and out of order from its COUNTRY constant, but it behaves like every other
     * getter.
     */
    public static String getCountry() {
        return COUNTRY;
    }
}
