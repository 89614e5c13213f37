/*
 * Receives show, click and render callbacks for a banner loaded by BannerLoadListener, and reaches
 * the manager through that load listener. A successful render puts the ad view into the manager's
 * banner container, but only while the banner is still meant to show. Shows and render failures
 * are counted in analytics.
 */
package app.splash;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.umeng.analytics.MobclickAgent;

public class BannerInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {
    public final BannerLoadListener bannerOwner;
    public BannerInteractionListener(BannerLoadListener bannerOwner) {
        this.bannerOwner = bannerOwner;
    }
    @Override
    public void onAdShow(View view, int type) {
        if (AdManager.isDebugMode(bannerOwner.adManager)) {
            Log.d("dsAd", "run in csj banner onAdShow");
        }
        MobclickAgent.onEvent(AdManager.getActivity(this.bannerOwner.adManager), "csj_Banner", "opened");
    }
    @Override
    public void onAdClicked(View view, int type) {
        if (AdManager.isDebugMode(bannerOwner.adManager)) {
            Log.d("dsAd", "run in csj banner onAdClicked");
        }
        if (AdManager.isDebugMode(bannerOwner.adManager)) {
            Log.d("dsAd", "onAdClicked");
        }
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        if (AdManager.isDebugMode(bannerOwner.adManager)) {
            Log.d("dsAd", "run in csj banner onRenderSuccess0");
        }
        // closeBanner clears this flag, so a render that finishes after the banner was closed, or
        // after its load failed, is dropped instead of added.
        if (!AdManager.isBannerShowing(this.bannerOwner.adManager)) {
            return;
        }
        // Clearing first keeps a single banner view in the container when a new render replaces
        // the previous one.
        AdManager.getBannerContainer(this.bannerOwner.adManager).removeAllViews();
        AdManager.getBannerContainer(this.bannerOwner.adManager).addView(view);
        if (AdManager.isDebugMode(bannerOwner.adManager)) {
            Log.d("dsAd", "run in csj banner onRenderSuccess9");
        }
    }
    @Override
    public void onRenderFail(View view, String message, int code) {
        if (AdManager.isDebugMode(bannerOwner.adManager)) {
            Log.d("dsAd", "run in csj banner onRenderFail");
        }
        MobclickAgent.onEvent(AdManager.getActivity(this.bannerOwner.adManager), "csj_Banner", "onRenderFail");
    }
}
