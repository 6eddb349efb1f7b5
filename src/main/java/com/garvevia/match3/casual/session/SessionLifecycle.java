/*
 * Activity lifecycle callbacks that feed session tracking. Each start and stop is sent as a method
 * call to SessionProvider instead of going to SessionManager directly, and resume and pause keep
 * the application's current activity up to date.
 */
package com.garvevia.match3.casual.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvevia.match3.casual.Match3Application;

public class SessionLifecycle implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Goes through the provider's synchronized call, which then runs
        // SessionManager.onActivityStart.
        ContentProviderUtils.call(activity.getApplicationContext(), SessionProvider.createSessionContentUri(),
                SessionProvider.METHOD_ON_ACTIVITY_START, null, null);
    }


    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        Match3Application.getInstance().setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Cleared on pause, so between one activity pausing and the next resuming, the application
        // holds no current activity.
        Match3Application.getInstance().setCurrentActivity(null);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        ContentProviderUtils.call(activity.getApplicationContext(), SessionProvider.createSessionContentUri(),
                SessionProvider.METHOD_ON_ACTIVITY_STOP, null, null);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
