/*
 * Wires reshow broadcasts to an AdReshowListener. Static helpers register a receiver for either
 * the full-screen or the banner action, and send a broadcast whose action is chosen by the caller.
 * Any received intent with one of the two actions calls the listener.
 */
package com.cyvovia.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class ReshowBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_FULLSCREEN_RESHOW = "com.mopub.action.fullscreen.reshow";
    public static final String ACTION_BANNER_AD_RESHOW = "com.mopub.action.banner.ad.reshow";
    private AdReshowListener adReshowListener;

    /**
     * Each helper registers for one action only, so a receiver meant to hear both must be
     * registered through both helpers.
     */
    public static void registerFullScreenAd(Context context, BroadcastReceiver receiver){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FULLSCREEN_RESHOW);
        register(context, receiver, filter);
    }
    public static void registerBannerAd(Context context, BroadcastReceiver receiver){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BANNER_AD_RESHOW);
        register(context, receiver, filter);
    }

    // Only the app's own broadcasts reach the receiver; below API 33 there is no such flag.
    private static void register(Context context, BroadcastReceiver receiver, IntentFilter filter){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Android throws IllegalArgumentException if the receiver is not currently registered on this
     * context.
     */
    public static void unRegister(Context context, BroadcastReceiver receiver){
        context.unregisterReceiver(receiver);
    }

    /**
     * Sends an implicit intent with no target package; only receivers whose filter matches the
     * action get it.
     */
    public static void sendReshowBroadcast(Context context, String action){
        context.sendBroadcast(new Intent(action));
    }

    public ReshowBroadcastReceiver(AdReshowListener adReshowListener) {
        this.adReshowListener = adReshowListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_FULLSCREEN_RESHOW.equals(action) || ACTION_BANNER_AD_RESHOW.equals(action)){
            // A null listener turns delivery into a no-op instead of a crash.
            if (adReshowListener != null){
                adReshowListener.onAdReshow();
            }
        }
    }
}
