package com.bytedance.sdk.openadsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the ad service's manager (not the real SDK): makes the ad loaders and asks for the
 * phone-state permission.
 */
public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new StandInAds(context);
    }

    public void requestPermissionIfNecessary(Context context) {
        if (context instanceof Activity && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
        }
    }
}
