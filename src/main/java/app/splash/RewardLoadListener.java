/*
 * Handles the reward video load result. On success it marks the slot ready, stores the ad and
 * attaches a new RewardInteractionListener. On error it clears the flag, records the code and
 * retries unless the code is -8 or 20001.
 */
package app.splash;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.umeng.analytics.MobclickAgent;

public class RewardLoadListener implements TTAdNative.RewardVideoAdListener {
    public final AdManager adManager;
    public RewardLoadListener(AdManager adManager) {
        this.adManager = adManager;
    }
    @Override
    public void onError(int code, String message) {
        AdManager.setRewardLoaded(this.adManager, false);
        Log.e("dsAd", "csj reward OnError, code:" + code + ", s:"
              + message);
        MobclickAgent.onEvent(AdManager.getActivity(this.adManager), "csj_rVideo", "Load_fail:" + code);
        // these two error codes do not trigger an immediate reload
        if (code != -8 && code != 20001) {
            // Requests this slot again at once, since its flag was just cleared, along with any
            // other unloaded slot.
            AdManager.loadAds(this.adManager);
        } else {
            Log.e("dsAd", "csj reward OnError, code:" + code + ", s:"
                    + message + ", 暂缓加载");
        }
    }
    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        if (AdManager.isDebugMode(adManager)) {
            Log.d("dsAd", "csj reward onRewardVideoAdLoad");
        }
        AdManager.setRewardLoaded(this.adManager, true);
        MobclickAgent.onEvent(AdManager.getActivity(this.adManager), "csj_rVideo", "Load_success");
        AdManager.setRewardAd(this.adManager, ad);
        // The interaction listener keeps this load listener and reaches the manager through it.
        AdManager.getRewardAd(this.adManager).setRewardAdInteractionListener(new RewardInteractionListener(this));
    }
    @Override
    public void onRewardVideoCached() {
        if (AdManager.isDebugMode(adManager)) {
            Log.d("dsAd", "csj reward onRewardVideoCached");
        }
    }
}
