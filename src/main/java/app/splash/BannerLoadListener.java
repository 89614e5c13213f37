/*
 * Handles the banner load result. The first ad in the list gets its slide interval and an
 * interaction listener and is then rendered; BannerInteractionListener places the view. A load
 * error closes the banner and records the failure.
 */
package app.splash;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BannerLoadListener implements TTAdNative.NativeExpressAdListener {
    public final AdManager adManager;
    public BannerLoadListener(AdManager adManager) {
        this.adManager = adManager;
    }
    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        if (AdManager.isDebugMode(adManager)) {
            Log.d("dsAd", "run in csj banner onNativeAdLoad0");
        }
        // A null list, an empty list or a null first element counts as failure. Unlike a load
        // error, this path neither closes the banner nor retries.
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            if (AdManager.isDebugMode(adManager)) {
                Log.d("dsAd", "banner list empty");
            }
            MobclickAgent.onEvent(AdManager.getActivity(this.adManager), "csj_Banner","Load_fail_fin1");
        } else {
            TTNativeExpressAd ad = ads.get(0);
            // Multiplying by 1000 turns seconds into milliseconds, so an interval of 30 becomes
            // 30000.
            ad.setSlideIntervalTime(AdConfig.bannerInterval * 1000);
            ad.setExpressInteractionListener(new BannerInteractionListener(this));
            ad.render();
            if (AdManager.isDebugMode(adManager)) {
                Log.d("dsAd", "run in csj banner onNativeAdLoad9");
            }
        }

    }
    @Override
    public void onError(int code, String message) {
        if (AdManager.isDebugMode(adManager)) {
            Log.d("dsAd", "run in csj banner onError");
        }
        adManager.closeBanner();
        MobclickAgent.onEvent(AdManager.getActivity(this.adManager), "csj_Banner", "Load_fail");
        // Each failure is recorded twice, once as a general failure and once with its code; for
        // example, code 5 is recorded as Load_fail_5.
        MobclickAgent.onEvent(AdManager.getActivity(this.adManager), "csj_Banner", "Load_fail_" + code);
        Log.e("dsAd", "open csj banner error, code:" + code + ", message:" + message);
    }
}
