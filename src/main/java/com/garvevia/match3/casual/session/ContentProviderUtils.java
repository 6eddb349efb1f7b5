/*
 * Sends a named method call to a content provider through the application context's resolver, and
 * ignores both the returned Bundle and any failure.
 */
package com.garvevia.match3.casual.session;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ContentProviderUtils {

    public static void call(@NonNull Context context,
                            @NonNull Uri uri,
                            @NonNull String method,
                            @Nullable String arg,
                            @Nullable Bundle extras) {
        // Any Throwable, such as the one for a URI with no matching provider, is swallowed, so
        // callers get no signal that the call did not arrive.
        try {
            ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
            contentResolver.call(uri, method, arg, extras);
        } catch (Throwable throwable) {
        }
    }

}
