/*
 * Checks the app's start and lifecycle behaviour under Robolectric, which creates
 * Match3Application from the manifest. An IDriverlessCallback records every session call into a
 * list. The tests then drive activities through their lifecycle and advance the main looper's
 * clock so timed steps fire. They also check that a full-screen click reshows on the next resume
 * and a banner click on the second.
 */
package com.garvevia.match3.casual;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.cyvovia.proxy.MopubActivityLifecycle;
import com.cyvovia.proxy.MopubApplication;
import com.cyvovia.proxy.ReshowBroadcastReceiver;
import com.cyvovia.proxy.info.ConstantsInfo;
import com.garvevia.match3.casual.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Match3ApplicationTest {
    private final List<String> calls = new ArrayList<>();
    private long sessionStart;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SessionManager.getInstance().InitSessionCallback(new IDriverlessCallback() {
            public void OnSessionStart() {
                // uptimeMillis follows Robolectric's paused looper clock. When the reported
                // duration matches the time since start, the recorded value is exactly "end 0".
                sessionStart = SystemClock.uptimeMillis();
                calls.add("start");
            }

            public void OnSessionEnd(long durationMills) {
                calls.add("end " + (durationMills - (SystemClock.uptimeMillis() - sessionStart)));
            }

            public void OnToForeground() {
                calls.add("foreground");
            }

            public void OnToBackground() {
                calls.add("background");
            }
        });
    }

    @After
    public void endSession() {
        // Idling ten seconds lets a pending session end fire within this test instead of leaking
        // into the next one.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    @Test
    public void startSetsTheManifestSettings() {
        assertSame(app, Match3Application.getInstance());
        assertSame(app, MopubApplication.getContext());
        assertEquals("http://127.0.0.1:8080/", ConstantsInfo.getBaseUrl());
        // Only the key's length is checked: 16 characters, the 16-byte AES key the scheme needs.
        assertEquals(16, ConstantsInfo.getSecretKey().length());
        assertEquals("1.0", ConstantsInfo.getVersionName());
        assertEquals(1, ConstantsInfo.getVersionCode());
    }

    @Test
    public void sessionEndsTenSecondsAfterTheLastStop() throws Exception {
        Field current = Match3Application.class.getDeclaredField("currentActivity");
        current.setAccessible(true);
        // setup runs create, start and resume. The resume sets currentActivity and the pause below
        // clears it.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), current.get(app));
        controller.pause();
        assertNull(current.get(app));
        controller.stop();
        long stopped = SystemClock.uptimeMillis();
        // Nine seconds after the stop the session is still open. One more second ends it, and the
        // clock reads exactly 10 000 ms since the stop.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("foreground", "start", "background"), calls);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("foreground", "start", "background", "end 0"), calls);
        assertEquals(10_000, SystemClock.uptimeMillis() - stopped);
    }

    @Test
    public void returningWithinTenSecondsKeepsTheSession() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Coming back within ten seconds cancels the pending end. Another ten idle seconds add
        // only "foreground", with no second "start".
        controller.restart().resume();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("foreground", "start", "background", "foreground"), calls);

        controller.pause().stop();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("foreground", "start", "background", "foreground", "background", "end 0"), calls);
    }

    @Test
    public void clickThenNextResumeReshowsOnce() {
        int[] reshows = {0};
        ReshowBroadcastReceiver receiver = new ReshowBroadcastReceiver(() -> reshows[0]++);
        ReshowBroadcastReceiver.registerFullScreenAd(app, receiver);
        // The receiver must be registered as not exported, which limits it to this app's own
        // broadcasts.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(registered ->
                registered.broadcastReceiver == receiver && registered.flags == Context.RECEIVER_NOT_EXPORTED));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

        // A click arms one reshow: the next resume fires it, and the resume after that does not.
        MopubActivityLifecycle.onClickAd(ReshowBroadcastReceiver.ACTION_FULLSCREEN_RESHOW);
        resumeAgain(controller);
        assertEquals(1, reshows[0]);
        resumeAgain(controller);
        assertEquals(1, reshows[0]);

        ReshowBroadcastReceiver.unRegister(app, receiver);
        // The receiver is gone, so this click and resume reach nothing and the count stays 1.
        MopubActivityLifecycle.onClickAd(ReshowBroadcastReceiver.ACTION_FULLSCREEN_RESHOW);
        resumeAgain(controller);
        assertEquals(1, reshows[0]);
        controller.pause().stop();
    }

    @Test
    public void bannerClickSkipsOneResume() {
        int[] reshows = {0};
        ReshowBroadcastReceiver.registerBannerAd(app, new ReshowBroadcastReceiver(() -> reshows[0]++));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

        MopubActivityLifecycle.onClickBannerAd(ReshowBroadcastReceiver.ACTION_BANNER_AD_RESHOW);
        resumeAgain(controller);
        // Unlike the full-screen case, the count is still 0 after the first resume.
        assertEquals(0, reshows[0]);
        resumeAgain(controller);
        assertEquals(1, reshows[0]);
        controller.pause().stop();
    }

    private static void resumeAgain(ActivityController<Activity> controller) {
        // Pausing then resuming gives a resume without a stop. Idling then runs the broadcast
        // delivery queued on the main looper.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
    }
}
