/*
 * Keeps the ad state for one activity and drives three preloaded ad slots (plaque, full-screen
 * video, reward video), a timed splash screen and a banner container. loadAllAds requests each
 * slot whose unit id is set and whose loaded flag is false. The load and interaction listener
 * classes then store the ad, set or clear the flag, and call loadAllAds again after a show, close
 * or failure, so ready slots are refilled. openPlaque and openFullScreen show a ready ad and
 * return whether they did.
 */
package app.splash;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tallalia.dsad.DsADInterstitialListener;
import com.tallalia.dsad.DsADRewardVideoListener;
import com.tallalia.dsad.SplashActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * Holds one activity's ad state: which slots are ready, the current ad objects and the caller
 * listeners. Unit ids, keys and wentToBackground are static, so every instance shares them.
 */
public class AdManager {
    public String unitTag = "";
    public boolean debugMode = true;
    /**
     * Epoch milliseconds of the last splash started by showSplash. It starts at 0, so on the first
     * call the elapsed time is the whole epoch time and the interval check passes.
     */
    public long lastSplashTime = 0;
    public long lastAdTime = 0;
    public static boolean wentToBackground = false;
    public static String appId = "";
    public static String appKey = "";
    public static String bannerUnitId = "";
    public static String splashUnitId = "";
    public static String plaqueUnitId = "";
    public static String fullVideoUnitId = "";
    public static String rewardUnitId = "";
    public static String projectId = "";
    public static String umengKey = "";
    public static AdManager instance;
    public Activity activity;
    public DsADInterstitialListener interstitialListener;
    public DsADRewardVideoListener rewardListener;
    /**
     * Must be non-null before loadAllAds reaches a slot that has a unit id and a false loaded
     * flag, because each request calls it without a check.
     */
    public TTAdNative adLoader = null;

    // csj plaque
    public boolean plaqueLoaded = false;
    /**
     * Non-null whenever plaqueLoaded is true: that flag is set only by the interaction listener,
     * which is attached after this field is stored.
     */
    public TTNativeExpressAd plaqueAd = null;
    // csj full screen video
    public boolean fullScreenLoaded = false;
    public TTFullScreenVideoAd fullScreenAd = null;
    // csj reward video
    public boolean rewardLoaded = false;
    public TTRewardVideoAd rewardAd = null;

    // banner
    public FrameLayout bannerContainer;
    /**
     * Keep this true only while bannerContainer is non-null, because BannerInteractionListener
     * adds the rendered view to the container whenever this flag is set.
     */
    public boolean bannerShowing = false;

    /**
     * Only the activity is set here; adLoader stays null, and the unit ids keep whatever static
     * values the setters already gave them.
     */
    public AdManager(Activity activity) {
        this.activity = activity;
    }
    /**
     * Writes a static field through this, so the new key is seen by every AdManager; the same
     * holds for the id and key setters below.
     */
    public void setUmengKey(String umengKey) {
        this.umengKey = umengKey;
        if (debugMode) {
            Log.d("dsAd", "setUmKey:" + umengKey);
        }
    }

    public void setBannerUnitId(String bannerUnitId) {
        this.bannerUnitId = bannerUnitId;
        if (debugMode) {
            Log.d("dsAd", "setUnitIdBanner:" + bannerUnitId);
        }
    }

    public void setFullVideoUnitId(String codeId) {
        this.fullVideoUnitId = codeId;
        if (debugMode) {
            Log.d("dsAd", "setUnitIdFullvideo:" + codeId);
        }
    }

    public void setPlaqueUnitId(String plaqueUnitId) {
        this.plaqueUnitId = plaqueUnitId;
        if (debugMode) {
            Log.d("dsAd", "setUnitIdPlaque:" + plaqueUnitId);
        }
    }
    public void setRewardUnitId(String unitId) {
        this.rewardUnitId = unitId;
        if (debugMode) {
            Log.d("dsAd", "setUnitIdReward:" + unitId);
        }
    }
    public void setSplashUnitId(String splashUnitId) {
        this.splashUnitId = splashUnitId;
        if (debugMode) {
            Log.d("dsAd", "setUnitIdSplash:" + splashUnitId);
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
        if (debugMode) {
            Log.d("dsAd", "setAppid:" + appId);
        }
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
        if (debugMode) {
            Log.d("dsAd", "setProjectId:" + projectId);
        }
    }

    /**
     * Requests each slot whose unit id is non-empty and whose loaded flag is false; an empty id
     * turns that slot off. Loading is asynchronous and the flags are set only later by the
     * listeners, so a call made while a request is still pending sends another request for the
     * same slot. Example: with only rewardUnitId set and rewardLoaded false, only
     * loadRewardVideoAd runs.
     */
    public final void loadAllAds() {
        if (!plaqueUnitId.isEmpty() && !plaqueLoaded) {
            if (debugMode)
                Log.d("dsAd", "run in loadCsjPlaque, appid:" + appId + ", key:" + appKey + ", unitId:" + plaqueUnitId);
            if (!plaqueUnitId.isEmpty() && !plaqueLoaded) {
                MobclickAgent.onEvent(activity, "csj_plaque",
                        "loading");
                // Asks for a single express interstitial, with the express view and image sizes
                // both set to 600 by 600.
                AdSlot slot = new AdSlot.Builder()
                        .setCodeId(plaqueUnitId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(600, 600)
                        .setImageAcceptedSize(600, 600)
                        .build();
                adLoader.loadInteractionExpressAd(slot, new PlaqueLoadListener(this));
            }
        }
        if (!rewardUnitId.isEmpty() && !rewardLoaded) {
            if (debugMode)
                Log.d("dsAd", "run in loadCsjReward, appid:" + appId + ", key:" + appKey + ", unitId:" + rewardUnitId);
            if (!rewardUnitId.isEmpty() && !rewardLoaded) {
                // loadRewardVideo
                MobclickAgent.onEvent(activity, "csj_rVideo",
                        "Loading");
                // One portrait reward video; the reward name, amount and user id are fixed values
                // in the slot.
                AdSlot slot = new AdSlot.Builder()
                        .setCodeId(rewardUnitId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setImageAcceptedSize(1080, 1920)
                        .setRewardName("金币") //奖励的名称
                        .setRewardAmount(3)  //奖励的数量
                        .setUserID("user123")//用户id
                        .setOrientation(TTAdConstant.VERTICAL)//期望视频的播放方向
                        .build();
                adLoader.loadRewardVideoAd(slot, new RewardLoadListener(this));
            }
        }
        if (!fullVideoUnitId.isEmpty() && !fullScreenLoaded) {
            if (debugMode)
                Log.d("dsAd", "run in loadCsjFullvideo, appid:" + appId + ", key:" + appKey + ", unitId:" + fullVideoUnitId);
            if (!fullVideoUnitId.isEmpty() && !fullScreenLoaded) {
                MobclickAgent.onEvent(activity, "csj_iVideo", "loading");
                AdSlot slot = new AdSlot.Builder()
                        .setCodeId(fullVideoUnitId)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920)
                        .setOrientation(TTAdConstant.VERTICAL)//期望视频的播放方向
                        .build();
                adLoader.loadFullScreenVideoAd(slot, new FullScreenLoadListener(this));
            }
        }
    }

    public void reservedLayout (int left, int top, int right, int bottom) {
        return;
    }

    public void reservedHook () {
        return;
    }

    /**
     * Starts SplashActivity with the splash unit id, at most once per AdConfig.splashMinInterval
     * seconds. Example: with an interval of 30, a call 20 s after the last one returns early
     * (20000 < 30000), and one 40 s after goes ahead.
     */
    public final void showSplash() {
        long nowTime = (new Date()).getTime();
        if ((nowTime - this.lastSplashTime) < (AdConfig.splashMinInterval * 1000)) {
            if (debugMode) {
                Log.d("dsAd", "no need to show Splash");
            }
            return;
        }
        // The time is recorded before the unit id is checked, so a call with no splash id still
        // restarts the interval.
        this.lastSplashTime = nowTime;
        if (this.debugMode) {
            Log.d("dsAd", "run in showSplash0");
        }
        if (!splashUnitId.isEmpty()) {
            Intent splashIntent = new Intent(this.activity, SplashActivity.class);
            splashIntent.putExtra("unitId", splashUnitId);
            this.activity.startActivity(splashIntent);
        }
        if (this.debugMode) {
            Log.d("dsAd", "run in showSplash9");
        }
    }
    /**
     * The static accessors and setters below take the instance as an argument, and the listener
     * classes use them to reach its fields. Each setter returns the value it stored.
     */
    public static boolean isDebugMode(AdManager adManager) {
        return adManager.debugMode;
    }

    /**
     * Logs even when debugging is off, so the switch itself is always recorded. A null Boolean
     * throws when it is unboxed into debugMode.
     */
    public void setDebug(Boolean mode) {
        this.debugMode = mode;
        Log.d("dsAd", "setDebug:" + mode);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
        if (this.debugMode) {
            Log.d("dsAd", "setAppKey:" + appKey);
        }
    }

    public static Activity getActivity(AdManager adManager) {
        return adManager.activity;
    }

    public static TTFullScreenVideoAd getFullScreenAd(AdManager adManager) {
        return adManager.fullScreenAd;
    }

    public static TTFullScreenVideoAd setFullScreenAd(AdManager adManager, TTFullScreenVideoAd fullScreenAd) {
        adManager.fullScreenAd = fullScreenAd;
        return fullScreenAd;
    }

    /**
     * bannerShowing is cleared before the null check, so a banner that finishes rendering later is
     * not added, even when there is no container.
     */
    public void closeBanner() {
        bannerShowing = false;
        if (this.bannerContainer == null) {
            return;
        }
        this.bannerContainer.removeAllViews();
        MobclickAgent.onEvent(this.activity,"dsAd","bannerClose");
        if (debugMode) {
            Log.d("dsAd","closeBanner");
        }
    }
    public static boolean openPlaqueFor(AdManager adManager) {
        return adManager.openPlaque();
    }

    public static void loadAds(AdManager adManager) {
        adManager.loadAllAds();
    }

    public static DsADInterstitialListener getInterstitialListener(AdManager adManager) {
        return adManager.interstitialListener;
    }

    public static boolean isBannerShowing(AdManager adManager) {
        return adManager.bannerShowing;
    }

    public static FrameLayout getBannerContainer(AdManager adManager) {
        return adManager.bannerContainer;
    }

    public static DsADInterstitialListener setInterstitialListener(AdManager adManager, DsADInterstitialListener interstitialListener) {
        adManager.interstitialListener = interstitialListener;
        return interstitialListener;
    }

    public static TTRewardVideoAd getRewardAd(AdManager adManager) {
        return adManager.rewardAd;
    }

    public static boolean setFullScreenLoaded(AdManager adManager, boolean fullScreenLoaded) {
        adManager.fullScreenLoaded = fullScreenLoaded;
        return fullScreenLoaded;
    }

    public static boolean setPlaqueLoaded(AdManager adManager, boolean plaqueLoaded) {
        adManager.plaqueLoaded = plaqueLoaded;
        return plaqueLoaded;
    }

    public static TTNativeExpressAd getPlaqueAd(AdManager adManager) {
        return adManager.plaqueAd;
    }

    public static TTNativeExpressAd setPlaqueAd(AdManager adManager, TTNativeExpressAd plaqueAd) {
        adManager.plaqueAd = plaqueAd;
        return plaqueAd;
    }

    public static TTRewardVideoAd setRewardAd(AdManager adManager, TTRewardVideoAd rewardAd) {
        adManager.rewardAd = rewardAd;
        return rewardAd;
    }

    /**
     * Shows the rendered plaque and returns true if plaqueLoaded is set; otherwise returns false.
     * Both paths call loadAllAds, so every attempt requests a plaque that is missing.
     */
    public final boolean openPlaque() {
        if (debugMode)
            Log.d("dsAd", "run in _openPlaque0");
        if (plaqueLoaded) {
            if (debugMode)
                Log.d("dsAd", "run in _openPlaque1");
            plaqueAd.showInteractionExpressAd(this.activity);
            if (debugMode)
                Log.d("dsAd", "run in _openPlaque9");
            // plaqueLoaded may still be true here, because PlaqueInteractionListener.onAdShow is
            // what clears it. In that case this call skips the plaque slot, and the reload in
            // onAdShow requests the next plaque.
            loadAllAds();
            return true;
        } else {
            loadAllAds();
            return false;
        }
    }

    public static boolean setRewardLoaded(AdManager adManager, boolean rewardLoaded) {
        adManager.rewardLoaded = rewardLoaded;
        return rewardLoaded;
    }

    public static DsADRewardVideoListener getRewardListener(AdManager adManager) {
        return adManager.rewardListener;
    }

    public static DsADRewardVideoListener setRewardListener(AdManager adManager, DsADRewardVideoListener rewardListener) {
        adManager.rewardListener = rewardListener;
        return rewardListener;
    }

    /**
     * Returns false when no video is loaded and does not store the listener, which then gets no
     * callbacks.
     */
    public final boolean openFullScreen(DsADInterstitialListener interstitialListener) {
        if (debugMode)
            Log.d("dsAd", "run in _openIvideo0");
        if (fullScreenLoaded) {
            if (debugMode)
                Log.d("dsAd", "run in _openIvideo1");
            // Stored before the show so FullScreenInteractionListener can call onStart and onClose
            // on it; it is cleared again on close.
            this.interstitialListener = interstitialListener;
            fullScreenAd.showFullScreenVideoAd(this.activity);
            if (debugMode)
                Log.d("dsAd", "run in _openIvideo9");
            // fullScreenLoaded stays true until onAdShow clears it, so the reload in onAdClose,
            // not this one, normally requests the next video.
            loadAllAds();
            return true;
        } else {
            loadAllAds();
            return false;
        }
    }

}
