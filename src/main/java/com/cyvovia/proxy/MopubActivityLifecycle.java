/*
 * Watches activity resumes to detect the user coming back after an ad click, and then broadcasts
 * the action recorded with the click. onClickAd and onClickBannerAd set static flags that all
 * instances share. On each resume, excluded activities are ignored without touching the flags, and
 * a pending banner wait consumes one resume. The first resume after that sends the reshow
 * broadcast and clears the click flag, so each click produces at most one broadcast.
 */
package com.cyvovia.proxy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class MopubActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    /**
     * Used as the Intent action, so it must match a filter registered through
     * ReshowBroadcastReceiver, such as ACTION_BANNER_AD_RESHOW, to reach a listener.
     */
    private static String sAction;
    private static final List<String> sNoUsefulAdActivity = new ArrayList<>();
    // Activities whose resume never triggers a reshow.
    static {
        sNoUsefulAdActivity.add("com.ironsource.sdk.controller.OpenUrlActivity");
    }

    private static boolean sIsClickAd = false;
    private static boolean sIsWaitingAdActivityResumed = false;
    public static void onClickAd(String action){
        sIsClickAd = true;
        sAction = action;
    }

    // Ignores the next resume before a reshow is sent.
    public static void onClickBannerAd(String action){
        sIsWaitingAdActivityResumed = true;
        onClickAd(action);
    }
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // For example, after a banner click the first counted resume only clears the wait, and the
        // second sends the broadcast with the stored action.
        if (sNoUsefulAdActivity.contains(getClassName(activity))){
            return;
        }
        if (sIsWaitingAdActivityResumed){
            sIsWaitingAdActivityResumed = false;
            return;
        }
        if (sIsClickAd){
            sIsClickAd = false;
            ReshowBroadcastReceiver.sendReshowBroadcast(activity.getApplicationContext(), sAction);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    private String getClassName(Activity activity){
        return activity.getClass().getName();
    }
}
