/*
 * Handles the ad SDK's splash load result for one SplashActivity. On timeout or error it records
 * an analytics event and finishes the activity. A loaded ad's view replaces the splash container's
 * content and gets a SplashInteractionListener for the events that follow.
 */
package app.splash;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.tallalia.dsad.SplashActivity;
import com.umeng.analytics.MobclickAgent;

// 开屏广告加载回调
public class SplashLoadListener implements TTAdNative.SplashAdListener{
    public final SplashActivity activity;

    public SplashLoadListener(SplashActivity activity) {
        this.activity = activity;
    }

    // 超时
    @Override
    public void onTimeout() {
        MobclickAgent.onEvent(activity, "csj_splash", "Load_time_out");
        Log.d("dsAd", "splash onTimeout");
        activity.finish();
    }

    // 加载错误
    @Override
    public void onError(int code, String message) {
        // Only the message is logged; the error code is dropped.
        Log.d("dsAd", "splash onError:" + message);
        MobclickAgent.onEvent(activity, "csj_splash", "Load_error");
        activity.finish();
    }

    // 加载成功
    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        Log.d("dsAd", "splash onSplashAdLoad");
        MobclickAgent.onEvent(activity, "csj_splash", "Load_success");
        // The success event is already recorded at this point, and a null ad leaves the activity
        // open rather than finishing it.
        if (ad == null){
            return;
        }
        View view = ad.getSplashView();
        // The container is cleared first so that it holds only the ad view.
        SplashActivity.getSplashContainer(activity).removeAllViews();
        // The interaction listener takes this instance so that it finishes the same activity.
        SplashActivity.getSplashContainer(activity).addView(view);
        // 广告交互监听
        ad.setSplashInteractionListener(new SplashInteractionListener(this));
    }
}
