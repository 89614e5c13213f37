package app.splash;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.umeng.analytics.MobclickAgent;

/**
 * Forwards reward video events to the caller's DsADRewardVideoListener. That listener may be null
 * when none is registered.
 */
public class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
    public final RewardLoadListener rewardOwner;
    // Set by onRewardVerify; a skipped or failed video closes without it.
    private boolean rewardVerified = false;
    public RewardInteractionListener(RewardLoadListener rewardOwner) {
        this.rewardOwner = rewardOwner;
    }
    @Override
    public void onAdShow() {
        // Cleared on show so that the next loadAllAds fetches another reward video.
        app.splash.AdManager.setRewardLoaded(this.rewardOwner.adManager, false);
        if (app.splash.AdManager.getRewardListener(this.rewardOwner.adManager) != null)
            app.splash.AdManager.getRewardListener(this.rewardOwner.adManager).onStart();
        MobclickAgent.onEvent(app.splash.AdManager.getActivity(this.rewardOwner.adManager), "csj_rVideo", "opened");
        if (AdManager.isDebugMode(rewardOwner.adManager)) {
            Log.d("dsAd", "csj reward onAdShow");
        }
    }
    @Override
    public void onAdVideoBarClick() {
        MobclickAgent.onEvent(app.splash.AdManager.getActivity(this.rewardOwner.adManager), "csj_rVideo", "clicked");
    }
    @Override
    public void onAdClose() {
        // With no caller listener, closing grants no reward and starts no reload.
        if (app.splash.AdManager.getRewardListener(this.rewardOwner.adManager) == null)
            return;
        // The reward is granted only when onRewardVerify confirmed it; onReward then comes before
        // onClose.
        if (rewardVerified)
            app.splash.AdManager.getRewardListener(this.rewardOwner.adManager).onReward();
        app.splash.AdManager.getRewardListener(this.rewardOwner.adManager).onClose();
        // Dropping the listener means a second close callback returns early instead of granting
        // the reward twice.
        app.splash.AdManager.setRewardListener(this.rewardOwner.adManager, null);
        app.splash.AdManager.loadAds(this.rewardOwner.adManager);
    }
    @Override
    public void onVideoComplete() {
        // no need
    }
    @Override
    public void onVideoError() {
        if (AdManager.isDebugMode(rewardOwner.adManager)) {
            Log.e("dsAd", "csj reward onVideoError");
        }
        if (app.splash.AdManager.getRewardListener(this.rewardOwner.adManager) != null)
            app.splash.AdManager.getRewardListener(this.rewardOwner.adManager).onError("unknow error", "1");
    }
    @Override
    public void onRewardVerify(boolean b, int i, String s) {
        rewardVerified = b;
    }
    @Override
    public void onSkippedVideo() {
        if (AdManager.isDebugMode(rewardOwner.adManager)) {
            Log.d("dsAd", "csj reward onSkippedVideo");
        }
    }
}
