/*
 * Keeps the Application given to attachBaseContext as a static context. onCreate must run after
 * it, because it registers lifecycle callbacks on that instance and starts the daily device
 * report.
 */
package com.cyvovia.proxy;

import android.app.Application;
import android.content.Context;

public class MopubApplication {
    private static Application sApplication;
    public static Context getContext(){
        return sApplication;
    }
    public static void attachBaseContext(Application application){
        sApplication = application;
    }

    public static void onCreate(){
        sApplication.registerActivityLifecycleCallbacks(new MopubActivityLifecycle());
        EventManager.getInstance().reportDeviceInfoEveryDay();
    }
}
