/*
 * Handles the full-screen video load result. On success it marks the slot ready, stores the ad in
 * the manager and attaches a FullScreenInteractionListener built on this load listener. On error
 * it clears the flag, records the code and asks the manager to load again, except for two codes.
 */
package app.splash;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.umeng.analytics.MobclickAgent;

public class FullScreenLoadListener implements TTAdNative.FullScreenVideoAdListener {
    public final AdManager adManager;
    public FullScreenLoadListener(AdManager adManager) {
        this.adManager = adManager;
    }
    @Override
    public void onError(int code, String message) {
        AdManager.setFullScreenLoaded(this.adManager, false);
        Log.e("dsAd", "csj fullvideo OnError, code:" + code + ", s:"
                + message);
        MobclickAgent.onEvent(AdManager.getActivity(this.adManager), "csj_iVideo", "Load_fail:" + code);
        // these two error codes do not trigger an immediate reload
        if (code != -8 && code != 20001) {
            // loadAllAds requests this slot again at once, since its flag was just cleared, along
            // with any other slot not yet loaded. Codes -8 and 20001 wait for the next loadAllAds
            // that a show or close triggers.
            AdManager.loadAds(this.adManager);
        } else {
            Log.e("dsAd", "csj fullvideo OnError, code:" + code + ", s:"
                    + message + ", 暂缓加载");
        }
    }
    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        if (ad == null) {
            if (AdManager.isDebugMode(adManager)) {
                Log.d("dsAd", "csj fullvideo onFullScreenVideoAdLoad error:null");
            }
            MobclickAgent.onEvent(AdManager.getActivity(this.adManager), "csj_iVideo", "Load_fail");
            // A null ad counts as a failure and is retried at once, whatever the cause.
            AdManager.loadAds(this.adManager);
        } else {
            if (AdManager.isDebugMode(adManager)) {
                Log.d("dsAd", "csj fullvideo onFullScreenVideoAdLoad ");
            }
            AdManager.setFullScreenLoaded(this.adManager, true);
            MobclickAgent.onEvent(AdManager.getActivity(this.adManager), "csj_iVideo", "Load_success");
            AdManager.setFullScreenAd(this.adManager, ad);
            AdManager.getFullScreenAd(this.adManager).setFullScreenVideoAdInteractionListener(new FullScreenInteractionListener(this));
        }
    }
    @Override
    public void onFullScreenVideoCached() {
        if (AdManager.isDebugMode(adManager)) {
            Log.d("dsAd", "csj fullvideo onFullScreenVideoCached ");
        }
    }
}
