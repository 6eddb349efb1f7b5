package com.garvevia.match3.casual.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvevia.match3.casual.Match3Application;

public class SessionLifecycle implements Application.ActivityLifecycleCallbacks {
    public SessionLifecycle() {
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    /**
     * Each start goes through SessionProvider's synchronized call(), which runs
     * SessionManager.onActivityStart(); start and stop must stay paired or the activity count
     * drifts.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        Context applicationContext = activity.getApplicationContext();
        Uri uri = SessionProvider.createSessionContentUri();
        String method = SessionProvider.METHOD_ON_ACTIVITY_START;
        ContentProviderUtils.call(applicationContext, uri, method, null, null);
    }


    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        Match3Application.getInstance().setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Cleared on every pause, so between a pause and the next resume the application holds no
        // current activity.
        Match3Application.getInstance().setCurrentActivity(null);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        Context applicationContext = activity.getApplicationContext();
        Uri uri = SessionProvider.createSessionContentUri();
        String method = SessionProvider.METHOD_ON_ACTIVITY_STOP;
        ContentProviderUtils.call(applicationContext, uri, method, null, null);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
