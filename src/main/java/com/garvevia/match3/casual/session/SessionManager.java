/*
 * Counts started activities to tell foreground from background and to group visits into sessions.
 * The first start after zero raises a foreground callback and either begins a session or cancels a
 * pending end. The stop that brings the count to zero raises a background callback and schedules
 * sessionEndAction on the main thread after 10 seconds. The counting methods and the end action
 * lock on the singleton instance, and all callbacks go to driverlessCallback when one is set.
 */
package com.garvevia.match3.casual.session;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.garvevia.match3.casual.IDriverlessCallback;

import java.util.concurrent.TimeUnit;

public class SessionManager {

    private static final String TAG = "SessionManager";
    /**
     * Number of started but not yet stopped activities; clamped to zero whenever it would go
     * negative.
     */
    private int activityCounter;
    /**
     * Guards the end action even after it has been dequeued: if a start cancels it while run()
     * waits for the lock, run() sees true and returns.
     */
    private boolean isStopSessionEndAction = true;
    private Handler mainHandler;
    private boolean isSessionStarted = false;
    private long sessionStartMills = 0L;

    public static SessionManager getInstance() {
        return ClassHolder.INSTANCE;
    }

    public IDriverlessCallback driverlessCallback;

    private SessionManager() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public synchronized void onActivityStart() {
        Log.d(TAG, "onActivityStart(), start,thread id = " + Thread.currentThread()
                .getName() + ", activityCounter = " + activityCounter);
        if (activityCounter < 0) {
            activityCounter = 0;
            Log.e(TAG, "onActivityStart() --- ERROR: activity count < 0 !!!");
        }

        if (activityCounter == 0) {
            onToForeground();

            // A start within the timeout finds the session still running and only cancels the
            // pending end; for example, a stop at 0 s and a start at 4 s keep one session.
            if (!isSessionStarted) {
                isSessionStarted = true;
                onSessionStart();
            } else {
                stopSessionEndAction();
            }
        }

        activityCounter++;
        Log.d(TAG, "onActivityStart(), end(), activityCounter = " + activityCounter
                + ", thread id = " + Thread.currentThread().getName());
    }

    public synchronized void onActivityStop() {
        Log.d(TAG, "onActivityStop(), start, activity counter = " + activityCounter
                + ", thread id = " + Thread.currentThread().getName());
        activityCounter--;
        if (activityCounter < 0) {
            activityCounter = 0;
            Log.e(TAG, "onActivityStop() --- ERROR: activity count < 0 !!!");
        }

        if (activityCounter == 0) {
            onToBackground();
            startSessionEndAction();
        }
        Log.d(TAG, "onActivityStop(), end, activityCounter = " + activityCounter
                + ", thread id = " + Thread.currentThread().getName());
    }

    /**
     * Removing first keeps at most one pending end, so repeated background transitions restart the
     * 10-second wait instead of stacking.
     */
    private void startSessionEndAction() {
        mainHandler.removeCallbacks(sessionEndAction);
        isStopSessionEndAction = false;
        mainHandler.postDelayed(sessionEndAction, getTimeoutMills());
    }

    private void stopSessionEndAction() {
        isStopSessionEndAction = true;
        mainHandler.removeCallbacks(sessionEndAction);
    }

    private Runnable sessionEndAction = new Runnable() {

        public void run() {
            synchronized (SessionManager.this) {
                if (isStopSessionEndAction) {
                    return;
                }

                if (isSessionStarted) {
                    isSessionStarted = false;
                    onSessionEnd();
                }
            }
        }
    };

    /**
     * Events that occur before a callback is set are only logged; they are not replayed later.
     */
    public void InitSessionCallback(IDriverlessCallback callback){
        Log.d(TAG, "---->>> InitSessionCallback......" + callback);
        driverlessCallback = callback;
    }

    private void onSessionStart() {
        // uptimeMillis does not advance during deep sleep, and the end fires 10 s after the last
        // stop, so the reported duration includes that wait.
        sessionStartMills = SystemClock.uptimeMillis();
        Log.d(TAG, "---->>> onSessionStart......");
        if (driverlessCallback != null) {
            driverlessCallback.OnSessionStart();
        }
    }

    private void onSessionEnd() {
        long durationMills = SystemClock.uptimeMillis() - sessionStartMills;
        Log.d(TAG, "---->>> onSessionEnd: duration = " + durationMills);
        if (driverlessCallback != null) {
            driverlessCallback.OnSessionEnd(durationMills);
        }
    }

    private void onToForeground() {
        Log.d(TAG, "---->>> onToForeground......");
        if (driverlessCallback != null) {
            driverlessCallback.OnToForeground();
        }
    }

    private void onToBackground() {
        Log.d(TAG, "---->>> onToBackground......");
        if (driverlessCallback != null) {
            driverlessCallback.OnToBackground();
        }
    }

    private long getTimeoutMills() {
        return TimeUnit.SECONDS.toMillis(10);
    }

    private static class ClassHolder {

        private static final SessionManager INSTANCE = new SessionManager();
    }
}
