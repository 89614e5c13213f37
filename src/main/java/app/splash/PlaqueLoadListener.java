/*
 * Handles the plaque load result. On success it stores the first ad in the manager, attaches a
 * PlaqueInteractionListener and starts rendering; the slot becomes ready only when that render
 * succeeds. Errors and empty results leave the ready flag off and retry, except for two error
 * codes.
 */
package app.splash;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PlaqueLoadListener implements TTAdNative.NativeExpressAdListener {
    public final AdManager adManager;
    public PlaqueLoadListener(AdManager adManager) {
        this.adManager = adManager;
    }
    @Override
    public void onError(int code, String message) {
        AdManager.setPlaqueLoaded(this.adManager, false);
        Log.e("dsAd", "csj plaque OnError, code:" + code + ", s:"
                + message);
        MobclickAgent.onEvent(AdManager.getActivity(this.adManager), "csj_plaque", "Load_fail:" + code);
        // these two error codes do not trigger an immediate reload
        if (code != -8 && code != 20001) {
            // Requests the plaque again at once, along with any other unloaded slot. Codes -8 and
            // 20001 are left for a later loadAllAds call.
            AdManager.loadAds(this.adManager);
        } else {
            Log.e("dsAd", "csj plaque OnError, code:" + code + ", s:"
                    + message + ", 暂缓加载");
        }
    }
    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        if (AdManager.isDebugMode(adManager)) {
            Log.d("dsAd", "csj plaque onNativeExpressAdLoad");
        }
        // A null list, an empty list or a null first element is retried straight away.
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            MobclickAgent.onEvent(AdManager.getActivity(this.adManager), "csj_plaque", "Load_fail_fin1");
            Log.e("dsAd", "csj plaque onNativeExpressAdLoad, ads count 0");
            AdManager.loadAds(this.adManager);
        } else {
            TTNativeExpressAd ad = ads.get(0);
            MobclickAgent.onEvent(AdManager.getActivity(this.adManager), "csj_plaque", "Load_success");
            // Stored before the listener is attached, so plaqueAd is already set when
            // onRenderSuccess marks it ready.
            AdManager.setPlaqueAd(this.adManager, ad);
            AdManager.getPlaqueAd(this.adManager).setExpressInteractionListener(new PlaqueInteractionListener(this));
            AdManager.getPlaqueAd(this.adManager).render();
        }
    }
}
