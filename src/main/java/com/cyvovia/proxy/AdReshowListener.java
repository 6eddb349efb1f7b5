/*
 * Callback that ReshowBroadcastReceiver invokes when a reshow broadcast arrives.
 */
package com.cyvovia.proxy;

public interface AdReshowListener {
    /**
     * 广告关闭重新打开
     * */
    void onAdReshow();
}
