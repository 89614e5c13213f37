/*
 * Follows one shown full-screen video. The show clears the manager's ready flag and tells the
 * caller's interstitial listener that the video started. The close tells that listener the video
 * ended, drops the listener and refills the slots.
 */
package app.splash;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.umeng.analytics.MobclickAgent;

public class FullScreenInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    public final FullScreenLoadListener fullScreenOwner;
    public FullScreenInteractionListener(FullScreenLoadListener fullScreenOwner) {
        this.fullScreenOwner = fullScreenOwner;
    }
    @Override
    public void onAdShow() {
        // Cleared at show time so openFullScreen cannot show the used ad again, and the reload on
        // close requests a fresh one.
        AdManager.setFullScreenLoaded(this.fullScreenOwner.adManager, false);
        MobclickAgent.onEvent(AdManager.getActivity(this.fullScreenOwner.adManager), "csj_iVideo", "opened");
        if (AdManager.isDebugMode(fullScreenOwner.adManager)) {
            Log.d("dsAd", "csj fullvideo onAdShow ");
        }
        if (AdManager.getInterstitialListener(this.fullScreenOwner.adManager) != null)
            AdManager.getInterstitialListener(this.fullScreenOwner.adManager).onStart();
    }
    @Override
    public void onAdVideoBarClick() {
        MobclickAgent.onEvent(AdManager.getActivity(this.fullScreenOwner.adManager), "csj_iVideo", "clicked");
    }
    @Override
    public void onAdClose() {
        if (AdManager.isDebugMode(fullScreenOwner.adManager)) {
            Log.d("dsAd", "csj fullvideo onAdClose ");
        }
        // The reload below still runs when no caller listener is set.
        if (AdManager.getInterstitialListener(this.fullScreenOwner.adManager) != null) {
            AdManager.getInterstitialListener(this.fullScreenOwner.adManager).onClose();
            // Dropped after onClose so a later ad does not call the previous caller's listener;
            // openFullScreen stores the next one.
            AdManager.setInterstitialListener(this.fullScreenOwner.adManager, null);
        }
        // pre load ads
        AdManager.loadAds(this.fullScreenOwner.adManager);
    }
    @Override
    public void onVideoComplete() {
        // no need
    }
    @Override
    public void onSkippedVideo() {
        // no need
    }
}
