package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad service's express (banner or plaque) ad (not the real SDK).
 */
public interface TTNativeExpressAd {
    void setSlideIntervalTime(int intervalMillis);

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void render();

    void showInteractionExpressAd(Activity activity);

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
