/*
 * Content provider whose only working entry point is call(). It maps the two method names to
 * SessionManager's start and stop counters under the fixed authority that createSessionContentUri
 * builds. The query, insert, update, delete and getType overrides return 0 or null.
 */
package com.garvevia.match3.casual.session;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class SessionProvider extends ContentProvider {
    private static final String AUTHORITY_NAME = "com.infinigames.session";
    public static final String METHOD_ON_ACTIVITY_START = "METHOD_ON_ACTIVITY_START";
    public static final String METHOD_ON_ACTIVITY_STOP = "METHOD_ON_ACTIVITY_STOP";


    public static Uri createSessionContentUri() {
        return Uri.parse("content://" + AUTHORITY_NAME);
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful load; no setup is needed because all state lives in
        // the SessionManager singleton.
        return true;
    }

    @Nullable
    @Override
    public synchronized Bundle call(String method, @Nullable String arg, @Nullable Bundle extras) {
        Bundle result = new Bundle();
        switch (method) {
            case METHOD_ON_ACTIVITY_START:
                // an activity of the app was started: the activity counter goes up
                SessionManager.getInstance().onActivityStart();
                break;
            case METHOD_ON_ACTIVITY_STOP:
                SessionManager.getInstance().onActivityStop();
                break;
        }
        return result;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }


    @Nullable
    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
