/*
 * Callbacks that DsAd.openVideo stores on the shared AdManager as rewardListener before the reward
 * video shows.
 */
package com.tallalia.dsad;

import android.support.annotation.Keep;

@Keep
public interface DsADRewardVideoListener {
    void onStart();

    void onError(String code, String message);

    void onReward();

    void onClose();
}
