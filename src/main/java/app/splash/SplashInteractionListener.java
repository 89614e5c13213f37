/*
 * Handles events from a splash ad that is already showing, reaching the splash activity through
 * the SplashLoadListener that created it. Show, click and skip record an analytics event, and
 * click, skip and countdown end finish the activity.
 */
package app.splash;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.umeng.analytics.MobclickAgent;

// 开屏广告交互监听器（动作监听）
public class SplashInteractionListener implements TTSplashAd.AdInteractionListener{
    /**
     * Held only to reach its activity.
     */
    public final SplashLoadListener listener;

    public SplashInteractionListener(SplashLoadListener listener) {
        this.listener = listener;
    }

    // 广告被点击
    @Override
    public void onAdClicked(View view, int type) {
        MobclickAgent.onEvent(listener.activity, "csj_splash", "clicked");
        listener.activity.finish();
    }

    // 广告显示
    @Override
    public void onAdShow(View view, int type) {
        Log.d("dsAd", "splash onAdShow");
        MobclickAgent.onEvent(listener.activity, "csj_splash", "opened");
    }

    // 广告跳过
    @Override
    public void onAdSkip() {
        MobclickAgent.onEvent(listener.activity, "csj_splash", "skip");
        listener.activity.finish();
    }

    // 广告倒计时结束
    @Override
    public void onAdTimeOver() {
        Log.d("dsAd", "开屏广告倒计时结束");
        // Unlike click and skip, the end of the countdown records no analytics event.
        listener.activity.finish();
    }
}
