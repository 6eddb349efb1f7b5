/*
 * Holds app-wide settings in static fields that init fills. The getters read those fields
 * directly, so any value read before init is the field's default, for example version name "0" and
 * version code 0.
 */
package com.cyvovia.proxy.info;

import java.util.HashMap;

public class ConstantsInfo {

    private  static  String VERSION_NAME = "0";
    private static int VERSION_CODE;
    private static String BASE_URL;
    private static String SECRET_KEY = "";
    private static HashMap<String , String> AD_UNIT_ID_MAP;

    /**
     * Stores the caller's map itself rather than a copy, so later changes to that map show up in
     * getAdPlacementName. Calling init again replaces every value.
     */
    public static void init(String versionName , int versionCode  , String baseUrl, String secretKey  ,HashMap<String , String> adUnitIdMap) {
        VERSION_NAME = versionName;
        VERSION_CODE = versionCode;
        BASE_URL = baseUrl;
        SECRET_KEY = secretKey;
        AD_UNIT_ID_MAP = adUnitIdMap;
    }

    /**
     * Without a map the ad unit ID is returned unchanged. With a map, the mapped name is returned,
     * or null when the ID has no entry.
     */
    public static String getAdPlacementName(String adUnitId) {
        if(AD_UNIT_ID_MAP != null) {
            return AD_UNIT_ID_MAP.get(adUnitId);
        }
        return adUnitId;
    }
    
    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }
    
    public static String getBaseUrl(){
        return BASE_URL;
    }

    public static String getSecretKey() {
        return SECRET_KEY;
    }
}
