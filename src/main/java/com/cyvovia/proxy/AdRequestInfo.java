/*
 * Records one waterfall ad request: its id, the ordered list of per-source attempts, the attempt
 * that won, and click, impression and reshow times, and turns the request and its attempts into
 * JSON for reporting. AdRequestItem is an inner, non-static class, so each attempt is created
 * through an existing request, as in info.new AdRequestItem(), and then added with addRequestItem.
 * Attempt status uses the four RequestStatus int constants and starts at WAITING. Times in the
 * attempts use zero to mean "not happened yet". None of the click, impression or reshow times are
 * included in any JSON output.
 */
package com.cyvovia.proxy;

import androidx.annotation.IntDef;

import com.mopub.common.util.Json;
import com.mopub.mobileads.MoPubErrorCode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequestInfo {
    public static final int WAITING = 0;
    public static final int FAILED = 1;
    public static final int SUCCESS = 2;
    public static final int CANCEL = 3;
    @IntDef({WAITING, FAILED, SUCCESS, CANCEL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestStatus{
    }

    private String adRequestId;

    private AdRequestItem successItem;

    /**
     * Insertion order is kept; toJsonString numbers entries by their index here.
     */
    private List<AdRequestItem> adRequestItemList = new ArrayList<>();

    private long adClickTimeMills;

    private long adImpressionTimeMills;

    private long adReshowTimeMills;

    /**
     * Copies the id, the success item reference and the list entries into a new list, so adding to
     * one request's list leaves the other's alone. The item objects themselves are shared, and the
     * three time fields start at zero in the copy.
     */
    public AdRequestInfo copy(){
        AdRequestInfo request = new AdRequestInfo();
        request.setSuccessItem(successItem);
        request.setAdRequestId(adRequestId);
        request.getAdRequestItemList().addAll(adRequestItemList);
        return request;
    }

    public void setAdRequestId(String adRequestId) {
        this.adRequestId = adRequestId;
    }

    public String getAdRequestId() {
        return adRequestId;
    }

    public void setSuccessItem(AdRequestItem successItem) {
        this.successItem = successItem;
    }

    public AdRequestItem getSuccessItem() {
        return successItem;
    }

    public void addRequestItem(AdRequestItem requestItem){
        adRequestItemList.add(requestItem);
    }

    /**
     * Returns the live list rather than a copy; copy() relies on this to fill the new request's
     * list.
     */
    public List<AdRequestItem> getAdRequestItemList() {
        return adRequestItemList;
    }

    public long getAdClickTimeMills() {
        return adClickTimeMills;
    }

    public void setAdClickTimeMills(long adClickTimeMills) {
        this.adClickTimeMills = adClickTimeMills;
    }

    public long getAdImpressionTimeMills() {
        return adImpressionTimeMills;
    }

    public void setAdImpressionTimeMills(long adImpressionTimeMills) {
        this.adImpressionTimeMills = adImpressionTimeMills;
    }

    public long getAdReshowTimeMills() {
        return adReshowTimeMills;
    }

    public void setAdReshowTimeMills(long adReshowTimeMills) {
        this.adReshowTimeMills = adReshowTimeMills;
    }

    /**
     * Builds a two-level JSON text. Each attempt's own JSON text becomes a string value under keys
     * item0, item1 and so on in an inner map, and that map's JSON text is stored as the
     * request_list value. With two attempts the inner keys are item0 and item1. A missing success
     * item becomes an empty string rather than a missing key.
     */
    public String toJsonString(){
        Map<String, String> map = new HashMap<>();
        map.put("waterfall_request_id", adRequestId);
        map.put("success_item", successItem == null? "" : successItem.toJsonString());
        Map<String, String> reqList = new HashMap<>();
        for (int i = 0; i < adRequestItemList.size(); i++) {
            reqList.put("item" + i, adRequestItemList.get(i).toJsonString());
        }
        map.put("request_list", Json.mapToJsonString(reqList));
        return Json.mapToJsonString(map);
    }

    public static AdRequestInfo generateAdRequest(){
        return new AdRequestInfo();
    }

    public class AdRequestItem{
        /**
         * Zero is the sentinel for "never set", so a real timestamp of 0 would read as not clicked
         * or not shown.
         */
        private static final long DEFAULT_TIME_MILLS = 0L;
        private String id;

        private String loadResult;

        private long mUniqueId;
        private String mVendorName;
        private String mCustomClassName;
        private Map<String, String> mCustomParams;

        @RequestStatus
        private int mRequestStatus = WAITING;

        private MoPubErrorCode mErrorCode;

        private long mRequestStartTime;
        private long mRequestEndTime;

        private String mAdGroupId;

        /**
         * Set only by the first call to setAdClickTimeMills that passes a non-zero value; later
         * clicks leave it alone.
         */
        private long firstClickTimeMills = DEFAULT_TIME_MILLS;
        private long adClickTimeMills = DEFAULT_TIME_MILLS;
        private long adImpressionTimeMills = DEFAULT_TIME_MILLS;

        private long adReshowTimeMills;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getAdClickTimeMills() {
            return adClickTimeMills;
        }

        public boolean isImpression(){
            return adImpressionTimeMills != DEFAULT_TIME_MILLS;
        }

        public boolean isClicked(){
            return firstClickTimeMills != DEFAULT_TIME_MILLS;
        }

        public long getFirstClickTimeMills() {
            return firstClickTimeMills;
        }

        /**
         * Keeps the first click and the latest click apart. For example, calls with 1000 then 5000
         * leave firstClickTimeMills at 1000 and adClickTimeMills at 5000. A first call with 0
         * leaves isClicked false, so the next call still sets the first-click time.
         */
        public void setAdClickTimeMills(long adClickTimeMills) {
            if (!isClicked()){
                this.firstClickTimeMills = adClickTimeMills;
            }
            this.adClickTimeMills = adClickTimeMills;
        }

        public long getAdImpressionTimeMills() {
            return adImpressionTimeMills;
        }

        public void setAdImpressionTimeMills(long adImpressionTimeMills) {
            this.adImpressionTimeMills = adImpressionTimeMills;
        }

        public long getAdReshowTimeMills() {
            return adReshowTimeMills;
        }

        public void setAdReshowTimeMills(long adReshowTimeMills) {
            this.adReshowTimeMills = adReshowTimeMills;
        }

        public String getLoadResult() {
            return loadResult;
        }

        public void setLoadResult(String loadResult) {
            this.loadResult = loadResult;
        }

        public long getUniqueId() {
            return mUniqueId;
        }

        public void setUniqueId(long uniqueId) {
            this.mUniqueId = uniqueId;
        }


        public String getVendorName() {
            return mVendorName;
        }


        public void setVendorName(String vendorName) {
            this.mVendorName = vendorName;
        }

        public String getCustomClassName() {
            return mCustomClassName;
        }

        public void setCustomClassName(String customClassName) {
            this.mCustomClassName = customClassName;
        }

        public Map<String, String> getCustomParams() {
            return mCustomParams;
        }

        public String getCustomParamJson(){
            return Json.mapToJsonString(mCustomParams);
        }

        /**
         * Null leaves any earlier map in place. Otherwise the entries are copied into a new
         * HashMap, so later changes to the caller's map do not show up here. getCustomParams hands
         * back that internal copy.
         */
        public void setCustomParams(Map<String, String> params) {
            if (params != null) {
                this.mCustomParams = new HashMap<>();
                this.mCustomParams.putAll(params);
            }
        }

        public int getRequestStatus() {
            return mRequestStatus;
        }

        /**
         * Accepts any int. Values other than the four RequestStatus constants are stored and
         * serialized unchanged.
         */
        public void setRequestStatus(int requestStatus) {
            this.mRequestStatus = requestStatus;
        }

        public MoPubErrorCode getErrorCode() {
            return mErrorCode;
        }

        /**
         * Returns "unknown" when no error code is set, and -1 from getErrorIntCode in the same
         * case.
         */
        public String getErrorStr() {
            return mErrorCode == null? "unknown" : mErrorCode.toString();
        }

        public int getErrorIntCode(){
            return mErrorCode == null? -1 : mErrorCode.getIntCode();
        }

        public void setErrorCode(MoPubErrorCode errorCode) {
            this.mErrorCode = errorCode;
        }

        public long getRequestStartTime() {
            return mRequestStartTime;
        }

        public void setRequestStartTime(long requestStartTime) {
            this.mRequestStartTime = requestStartTime;
        }

        public long getRequestEndTime() {
            return mRequestEndTime;
        }

        public void setRequestEndTime(long requestEndTime) {
            this.mRequestEndTime = requestEndTime;
        }

        public String getGroupId() {
            return mAdGroupId;
        }

        public void setGroupId(String groupId) {
            this.mAdGroupId = groupId;
        }

        /**
         * Serializes the vendor, class, params, error, timing, status and group fields as strings,
         * with a missing error code written as an empty string. The id, load result, unique id,
         * and the click, impression and reshow times are not written.
         */
        public String toJsonString(){
            Map<String, String> map = new HashMap<>();
            map.put("vendor_name", mVendorName);
            map.put("custom_class_name", mCustomClassName);
            map.put("custom_params_json", Json.mapToJsonString(mCustomParams));
            map.put("error_code", mErrorCode == null? "" : String.valueOf(mErrorCode.getIntCode()));
            map.put("start_time", String.valueOf(mRequestStartTime));
            map.put("end_time", String.valueOf(mRequestEndTime));
            map.put("status", String.valueOf(mRequestStatus));
            map.put("ad_group_id", mAdGroupId);
            return Json.mapToJsonString(map);
        }

    }
}
