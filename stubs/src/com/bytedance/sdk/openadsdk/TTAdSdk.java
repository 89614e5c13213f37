package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad service's SDK entry point (not the real SDK, which no registry serves):
 * init logs the app it was set up for, and getAdManager hands out the one manager.
 */
public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    /**
     * Only logs, unlike the SDK's set-up.
     */
    public static void init(Context context, TTAdConfig config) {
        Log.d("TTAdSdk", "init appId:" + config.appId + ", appName:" + config.appName);
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
