/*
 * Fetches the advertising id straight from the Play services advertising-id service. It first
 * checks that the package is installed, then binds to the service by action and package. It waits
 * up to ten seconds on a latch for the binder, makes one raw binder transaction, and reads the id
 * from the reply. Every failure along the way yields an empty string instead of an exception.
 */
package com.cyvovia.proxy.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;

import androidx.annotation.WorkerThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the advertising id from Google Play services' advertising-id service over its binder.
 */
public class AdvertisingIdClient {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String ACTION_START = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;
    private static final long BIND_TIMEOUT_SECONDS = 10;

    /**
     * Blocks until the service answers, so never call it on the main thread. Gives "" when Play
     * services is missing, the bind fails, or no binder comes in time.
     */
    @WorkerThread
    public static String getGoogleAdId(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        AtomicReference<IBinder> binderRef = new AtomicReference<>();
        // The latch hands the binder from the connection callback, which Android delivers on the
        // main thread, to this waiting thread. The AtomicReference makes that handoff visible
        // across the two threads.
        CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binderRef.set(service);
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION_START);
        intent.setPackage(GMS_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return "";
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // On a timeout, binderRef is still unset, so binder is null and the method returns ""
            // after the finally block unbinds.
            IBinder binder = connected.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS) ? binderRef.get() : null;
            if (binder == null) {
                return "";
            }
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // readException rethrows any error the service wrote into the reply, and the catch
            // below turns it into "".
            reply.readException();
            String id = reply.readString();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        } finally {
            reply.recycle();
            data.recycle();
            // The returns above the try leave before this point, so unbinding runs only after
            // bindService has succeeded.
            context.unbindService(connection);
        }
    }
}
