/*
 * Follows a plaque from render to show. The plaque counts as ready only once it has rendered. A
 * show or a render failure clears that state and refills the slots, and clicks and shows are
 * counted in analytics.
 */
package app.splash;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.umeng.analytics.MobclickAgent;

public class PlaqueInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {
    public final PlaqueLoadListener plaqueOwner;
    public PlaqueInteractionListener(PlaqueLoadListener plaqueOwner) {
        this.plaqueOwner = plaqueOwner;
    }
    @Override
    public void onAdShow(View view, int type) {
        if (AdManager.isDebugMode(plaqueOwner.adManager)) {
            Log.d("dsAd", "csj plaque onAdShow");
        }
        // Cleared before the reload so loadAllAds requests a new plaque right away.
        AdManager.setPlaqueLoaded(this.plaqueOwner.adManager, false);
        MobclickAgent.onEvent(AdManager.getActivity(this.plaqueOwner.adManager), "csj_plaque", "show");
        AdManager.loadAds(this.plaqueOwner.adManager);
    }
    @Override
    public void onAdClicked(View view, int type) {
        if (AdManager.isDebugMode(plaqueOwner.adManager)) {
            Log.d("dsAd", "csj plaque onAdClicked");
        }
        MobclickAgent.onEvent(AdManager.getActivity(this.plaqueOwner.adManager), "csj_plaque", "clicked");
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        // plaqueLoaded becomes true here rather than at load time, so openPlaque only shows an ad
        // whose view has rendered.
        AdManager.setPlaqueLoaded(this.plaqueOwner.adManager, true);
        if (AdManager.isDebugMode(plaqueOwner.adManager)) {
            Log.d("dsAd", "csj plaque onRenderSuccess, width:" + width + ","
                    + "height:" + height);
        }
        MobclickAgent.onEvent(AdManager.getActivity(this.plaqueOwner.adManager), "csj_plaque", "renderSucc");
    }
    @Override
    public void onRenderFail(View view, String message, int code) {
        Log.e("dsAd", "csj plaque OnError, code:" + code + "s:"
                + message);
        AdManager.setPlaqueLoaded(this.plaqueOwner.adManager, false);
        MobclickAgent.onEvent(AdManager.getActivity(this.plaqueOwner.adManager), "csj_plaque", "render_fail_" + code);
        // After a failed render the stored ad stays unready, and the reload requests a
        // replacement.
        AdManager.loadAds(this.plaqueOwner.adManager);
    }
}
