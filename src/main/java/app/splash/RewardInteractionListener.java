/*
 * Follows one shown reward video. A new instance is made for each loaded ad, so the verification
 * flag starts false for each video. The show clears the ready flag and starts the caller's
 * listener. The close turns a verified reward into onReward, then calls onClose, drops the
 * listener and refills the slots.
 */
package app.splash;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.umeng.analytics.MobclickAgent;

public class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
    public final RewardLoadListener rewardOwner;
    // Set by onRewardVerify; a skipped or failed video closes without it.
    private boolean rewardVerified = false;
    public RewardInteractionListener(RewardLoadListener rewardOwner) {
        this.rewardOwner = rewardOwner;
    }
    @Override
    public void onAdShow() {
        // Cleared at show so the used video is no longer treated as ready; the refill happens on
        // close.
        AdManager.setRewardLoaded(this.rewardOwner.adManager, false);
        if (AdManager.getRewardListener(this.rewardOwner.adManager) != null)
            AdManager.getRewardListener(this.rewardOwner.adManager).onStart();
        MobclickAgent.onEvent(AdManager.getActivity(this.rewardOwner.adManager), "csj_rVideo", "opened");
        if (AdManager.isDebugMode(rewardOwner.adManager)) {
            Log.d("dsAd", "csj reward onAdShow");
        }
    }
    @Override
    public void onAdVideoBarClick() {
        MobclickAgent.onEvent(AdManager.getActivity(this.rewardOwner.adManager), "csj_rVideo", "clicked");
    }
    @Override
    public void onAdClose() {
        // With no caller listener this returns before the reload at the end, so no new reward
        // video is requested here.
        if (AdManager.getRewardListener(this.rewardOwner.adManager) == null)
            return;
        // The reward is granted only when onRewardVerify confirmed it; onReward then comes before
        // onClose.
        if (rewardVerified)
            AdManager.getRewardListener(this.rewardOwner.adManager).onReward();
        AdManager.getRewardListener(this.rewardOwner.adManager).onClose();
        // Cleared so a later video cannot call this caller's listener.
        AdManager.setRewardListener(this.rewardOwner.adManager, null);
        AdManager.loadAds(this.rewardOwner.adManager);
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
        // Only reports the error. The listener stays set, so a following onAdClose still delivers
        // onClose.
        if (AdManager.getRewardListener(this.rewardOwner.adManager) != null)
            AdManager.getRewardListener(this.rewardOwner.adManager).onError("unknow error", "1");
    }
    @Override
    public void onRewardVerify(boolean verified, int amount, String name) {
        // Overwritten on each call, so the last verification result decides the reward.
        rewardVerified = verified;
    }
    @Override
    public void onSkippedVideo() {
        if (AdManager.isDebugMode(rewardOwner.adManager)) {
            Log.d("dsAd", "csj reward onSkippedVideo");
        }
    }
}
