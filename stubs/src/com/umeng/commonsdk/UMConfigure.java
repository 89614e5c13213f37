package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Replacement for the analytics SDK's set-up (the real one is not served here): init keeps the
 * app key and channel that the events are sent under.
 */
public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static String appKey;
    public static String channel;

    private UMConfigure() {
    }

    /**
     * deviceType and pushSecret are ignored, unlike the SDK.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        Log.d("UMConfigure", "init key:" + appKey + ", channel:" + channel);
    }

    /** Events of every process count: this replacement runs in one process. */
    public static void setProcessEvent(boolean enabled) {
    }
}
