/*
 * A runnable walkthrough that asserts nothing. It sets up the game-side callbacks and a reshow
 * receiver, then grants consent. It replays one ad load round of three sources and one
 * interstitial shown with a click, return, reward and close. Finally it stops the activity and
 * lets the session end. Reports go to the manifest's event server URL and all output goes to
 * standard out, so the run passes whether or not the server answers.
 */
package com.garvevia.match3.casual;

import android.app.Activity;
import android.app.Application;

import com.cyvovia.proxy.AdLoaderProxy;
import com.cyvovia.proxy.EventManager;
import com.cyvovia.proxy.MopubActivityLifecycle;
import com.cyvovia.proxy.ReshowBroadcastReceiver;
import com.cyvovia.proxy.info.AdInfo;
import com.garvevia.match3.casual.session.SessionManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.network.AdResponse;
import com.mopub.network.MultiAdResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import playservices.AdvertisingIdBinder;

/**
 * Runs the app the way its host does: Robolectric creates Match3Application from the packaged
 * manifest; this plays the game's scripts and the ad SDK's calls. Start the event server stand-in
 * first (see the README), then: mvn -q test -Dtest=Match3Example
 */
@RunWith(RobolectricTestRunner.class)
public class Match3Example {
    static {
        // Sends Robolectric's log lines to standard out so EventManager's answers show up next to
        // the game's prints.
        ShadowLog.stream = System.out;
    }

    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AdvertisingIdBinder.installOn(app);

        // The game's scripts.
        SessionManager.getInstance().InitSessionCallback(new IDriverlessCallback() {
            public void OnSessionStart() { System.out.println("[game] OnSessionStart"); }
            public void OnSessionEnd(long durationMills) { System.out.println("[game] OnSessionEnd " + durationMills + " ms"); }
            public void OnToForeground() { System.out.println("[game] OnToForeground"); }
            public void OnToBackground() { System.out.println("[game] OnToBackground"); }
        });
        ReshowBroadcastReceiver.registerFullScreenAd(app,
                new ReshowBroadcastReceiver(() -> System.out.println("[game] onAdReshow")));
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Granting consent sends the device report, the first of the seven answers awaited at the
        // end.
        EventManager.getInstance().setGdprStatus(EventManager.GDPR_STATUS_ALLOW);

        // The ad SDK's calls: one load round of three sources, then one interstitial shown.
        String unit = "interstitial-unit", format = AdInfo.AD_FORMAT_INTERSTITIAL, chance = "level_end";
        AdLoaderProxy proxy = new AdLoaderProxy();
        proxy.resetAdInfo();
        // Source 1 fails with no fill, source 2 loads, and source 3 is never started. The summary
        // therefore lists three items, with a result on the first two only.
        proxy.onLoadAdInfoSuccess(new MultiAdResponse(Arrays.asList(
                new AdResponse("req-1", 1, unit, "g1", "com.mopub.mobileads.FacebookInterstitial", Map.of("placement_id", "fb-1")),
                new AdResponse("req-1", 2, unit, "g2", "com.mopub.mobileads.GooglePlayServicesInterstitial", Map.of("adUnitID", "admob-1")),
                new AdResponse("req-1", 3, unit, "g3", "", null))));
        proxy.onAdLoadStart(1);
        proxy.onAdLoadFailed(1, MoPubErrorCode.NO_FILL);
        proxy.onAdLoadStart(2);
        proxy.onAdLoadSuccess(2);
        proxy.onAdRequestSummary(unit, format);
        proxy.onAdChance(unit, format, chance);
        proxy.onAdImpression(unit, format, chance);
        proxy.onAdClick(unit, format, chance);
        // The click broadcast arms a reshow. The stop, restart and resume below fire it once
        // idling delivers it.
        MopubActivityLifecycle.onClickAd(ReshowBroadcastReceiver.ACTION_FULLSCREEN_RESHOW);
        activity.pause().stop();
        activity.restart().resume();
        ShadowLooper.idleMainLooper();
        proxy.onAdReturn(unit, format, chance);
        proxy.onAdReward();
        proxy.onAdClose(unit, format, chance);

        activity.pause().stop();
        // Ten seconds after the last stop the session ends and OnSessionEnd prints its duration.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        // The device report and six ad events each log an answer or a failure.
        for (int i = 0; i < 100 && answers() < 7; i++) {
            Thread.sleep(100);
        }
        System.out.println("[example] " + answers() + " of 7 reports answered");
    }

    private static long answers() {
        // Each finished report logs one line containing "successfully" or "failure", so this count
        // tracks the answers.
        return ShadowLog.getLogsForTag("EventManager").stream()
                .filter(log -> log.msg.contains("successfully") || log.msg.contains("failure")).count();
    }
}
