/*
 * Wires the app into the ad proxy at start-up. It records itself as the singleton before other
 * code runs and passes itself to MopubApplication. Then it loads version and event-server settings
 * from the package and manifest meta-data into ConstantsInfo. Only after that does it start the
 * proxy and the session lifecycle tracking.
 */
package com.garvevia.match3.casual;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cyvovia.proxy.MopubApplication;
import com.cyvovia.proxy.info.ConstantsInfo;
import com.garvevia.match3.casual.session.SessionLifecycle;

/**
 * The app's start: hands itself to the ad event proxy, sets its settings from the manifest and
 * registers the lifecycle callbacks.
 */
public class Match3Application extends Application {
    private static final String META_EVENT_BASE_URL = "event_base_url";
    private static final String META_EVENT_SECRET_KEY = "event_secret_key";

    /**
     * Set in attachBaseContext, the earliest application hook, so getInstance returns this object
     * from then on.
     */
    private static Match3Application sInstance;

    private Activity currentActivity;

    public static Match3Application getInstance() {
        return sInstance;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
        MopubApplication.attachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // GET_META_DATA is needed for applicationInfo.metaData to hold the manifest's
            // meta-data entries.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            ConstantsInfo.init(packageInfo.versionName, packageInfo.versionCode,
                    metaData.getString(META_EVENT_BASE_URL), metaData.getString(META_EVENT_SECRET_KEY), null);
        } catch (PackageManager.NameNotFoundException e) {
            // If this fails, ConstantsInfo is left without these settings, yet the proxy still
            // starts below.
            e.printStackTrace();
        }
        // ConstantsInfo is set first: this tries the daily device report.
        MopubApplication.onCreate();
        registerActivityLifecycleCallbacks(new SessionLifecycle());
    }
}
