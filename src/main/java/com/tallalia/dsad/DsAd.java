/*
 * Facade a game activity calls to drive ads and Umeng analytics, backed by one AdManager shared by
 * every DsAd. An instance comes from getInstance(Activity). onCreate then sets up Umeng, starts a
 * background config fetch, adds the banner container and initializes the TT SDK and adLoader. Only
 * after that does it show the splash and start loading all ads. The is*Ready checks read the
 * manager's loaded flags and request loads when a flag is false, while most open* methods first
 * pass a 0–99 random draw against an AdConfig probability before handing off to the manager.
 * onPause and onResume forward to Umeng and, through the foreground check, decide whether the
 * splash shows again.
 */
package com.tallalia.dsad;

import a.b.AppInitializer;
import app.splash.AdConfig;
import app.splash.AdConfigFetcher;
import app.splash.AdManager;
import app.splash.BannerLoadListener;
import app.splash.ForegroundCheckTask;
import app.splash.InterstitialCloseListener;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Date;
import java.util.Random;

/**
 * 注意，onCreate, 必须调用
 */
@Keep
public class DsAd {
    /**
     * Serves as the log tag and as the Umeng event id for most events below.
     */
    public static final String TAG = "dsAd";
    /**
     * Created by the first getInstance(Activity) call; getInstance() returns it as is.
     */
    public static DsAd single = null;
    /**
     * Set by getInstance(Activity) on every call, not by the constructor; the methods below use
     * dsadManager.activity rather than this field.
     */
    public Activity mActivity;
    public AdManager dsadManager = null;

    /**
     * Only the first DsAd creates the shared AdManager; later activities reuse it.
     */
    public DsAd(Activity activity) {
        Log.d(TAG, "start Dsad");

        // The activity argument is used only when no AdManager exists yet; otherwise it is ignored
        // here.
        if (AdManager.instance == null) {
            AdManager.instance = new AdManager(activity);
        }

        dsadManager = AdManager.instance;
    }

    public static DsAd getInstance(Activity activity) {
        // A later call with another activity keeps the same DsAd and AdManager and only repoints
        // mActivity.
        if (single == null) {
            single = new DsAd(activity);
        }

        single.mActivity = activity;

        return single;
    }

    public static DsAd getInstance() {
        // Java assertions are off unless switched on, so with them off this returns null if
        // getInstance(Activity) has never run.
        assert (single != null);

        return single;
    }

    public void adTJEvent(String str) {
        if (dsadManager.debugMode) Log.d(TAG, "adTJEvent");
        // Sends str as the label of Umeng event id "GAME".
        MobclickAgent.onEvent(dsadManager.activity, "GAME", str);
    }

    // 关闭Banner
    public void closeBanner() {
        dsadManager.closeBanner();
    }

    public void closeMessage() {
        dsadManager.reservedHook();
    }

    // 判断服务器回调的胶高广告是否加载完成，客户端可访问此接口，执行自己相应策略
    public boolean isInterstitialReady() {
        if (dsadManager.debugMode) {
            Log.d(TAG, "isInterstitialReady:" + dsadManager.fullScreenLoaded);
        }

        // Each call also records a ready or not-ready Umeng event, and a not-ready answer asks the
        // manager to load all ads, so polling this method keeps requesting loads.
        if (dsadManager.fullScreenLoaded) {
            MobclickAgent.onEvent(dsadManager.activity, TAG, "fullvideoReady");
        } else {
            MobclickAgent.onEvent(dsadManager.activity, TAG, "fullvideoNotReady");
            dsadManager.loadAllAds();
        }

        return dsadManager.fullScreenLoaded;
    }

    // 判断服务器回调的胶高广告是否加载完成，客户端可访问此接口，执行自己相应策略
    public boolean isPlaqueReady() {
        // Ready when either ad type is loaded, matching what openPlaque can show; e.g.
        // plaqueLoaded false and fullScreenLoaded true gives true.
        boolean ready = dsadManager.plaqueLoaded || dsadManager.fullScreenLoaded;

        if (dsadManager.debugMode) {
            Log.d(TAG, "isPlaqueReady:" + ready);
        }

        if (ready) {
            MobclickAgent.onEvent(dsadManager.activity, TAG, "PlaqueReady");
        } else {
            MobclickAgent.onEvent(dsadManager.activity, TAG, "PlaqueNotReady");
            dsadManager.loadAllAds();
        }

        return ready;
    }

    // 判断服务器回调的胶高广告是否加载完成，客户端可访问此接口，执行自己相应策略
    public boolean isStaticPlaqueReady() {
        if (dsadManager.debugMode) {
            Log.d(TAG, "isStaticPlaqueReady:" + dsadManager.plaqueLoaded);
        }

        // Unlike isPlaqueReady, only the static plaque flag counts here.
        if (dsadManager.plaqueLoaded) {
            MobclickAgent.onEvent(dsadManager.activity, TAG, "staticPlaqueReady");
        } else {
            MobclickAgent.onEvent(dsadManager.activity, TAG, "staticPlaqueNotReady");
            dsadManager.loadAllAds();
        }

        return dsadManager.plaqueLoaded;
    }

    // 判断服务器回调的激励视频是否下载完毕，客户端可访问此接口，执行自己相应的策略
    public boolean isVideoReady() {
        if (dsadManager.debugMode) {
            Log.d(TAG, "isVideoReady:" + dsadManager.rewardLoaded);
        }

        if (dsadManager.rewardLoaded) {
            MobclickAgent.onEvent(dsadManager.activity, TAG, "rewardReady");
        } else {
            MobclickAgent.onEvent(dsadManager.activity, TAG, "rewardNotReady");
            // A missing reward video triggers a load here, the same as in openVideo when it finds
            // none.
            dsadManager.loadAllAds();
        }

        return dsadManager.rewardLoaded;
    }
    //
    // Activity 公共生命周期
    //

    public void onCreate() {
        if (dsadManager.debugMode) Log.d(TAG, "run in onCreate0");

        // Umeng is configured before any MobclickAgent event below is sent, with channel "01" and
        // an empty push secret.
        UMConfigure.init(dsadManager.activity, AdManager.umengKey, "01", UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setProcessEvent(true);

        MobclickAgent.onEvent(dsadManager.activity, TAG, "onCreate");

        // Constructed only for its side effects; the instance is not kept.
        new AppInitializer(dsadManager.activity);

        // Stays empty if the package lookup fails, and the config fetcher then receives that empty
        // name.
        String versionName = "";
        try {
            PackageManager manager = dsadManager.activity.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(dsadManager.activity.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (dsadManager.debugMode) Log.d(TAG, "request start at :" + System.currentTimeMillis());
        // The config fetch runs on its own thread, so the rest of onCreate, including the ad loads
        // at the end, does not wait for its result.
        new Thread(new AdConfigFetcher(AdManager.projectId, versionName)).start();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // CENTER_HORIZONTAL with subject 0 leaves that rule off; the container fills the window
        // and is bottom-aligned.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

        // Inflated with no parent, so the layout's root parameters are dropped and the params
        // above apply when the view is added.
        View view = LayoutInflater.from(dsadManager.activity).inflate(R.layout.banner_container,
                null);

        // bannerContainer must be set before the ads load at the end of this method.
        dsadManager.activity.addContentView(view, params);

        dsadManager.bannerContainer = view.findViewById(R.id.banner_container);

        PackageManager packageManager = dsadManager.activity.getPackageManager();

        // The app label is passed to the SDK as its app name.
        String appName = dsadManager.activity.getApplicationInfo().loadLabel(packageManager).toString();

        TTAdSdk.init(dsadManager.activity, new TTAdConfig.Builder()
                .appId(AdManager.appId)
                .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(appName)
                .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, 5)
                .supportMultiProcess(false)
                .build());

        // Created only after TTAdSdk.init above; openBanner loads through this loader.
        dsadManager.adLoader = TTAdSdk.getAdManager().createAdNative(dsadManager.activity);

        // The "First" flag defaults to true. On first launch it is flipped with a synchronous
        // commit and the SDK permission request runs once; later launches skip it until app data
        // is cleared.
        SharedPreferences read = dsadManager.activity.getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
        if (read.getBoolean("First", true)) {
            read.edit().putBoolean("First", false).commit();
            TTAdSdk.getAdManager().requestPermissionIfNecessary(dsadManager.activity);
        }

        // Ads start loading only after the TT SDK and adLoader are ready.
        dsadManager.showSplash();
        dsadManager.loadAllAds();
    }

    // 生命周期
    public void onPause() {
        MobclickAgent.onEvent(dsadManager.activity, TAG, "onPause");
        // Umeng's onPause pairs with the onResume call below for session tracking.
        MobclickAgent.onPause(dsadManager.activity);

        // The foreground check runs 500 ms later on the main looper's Handler, once the pause has
        // settled; it sets AdManager.wentToBackground for the next onResume.
        new Handler().postDelayed(new ForegroundCheckTask(dsadManager), 500L);
    }

    // 生命周期
    public void onResume() {
        MobclickAgent.onEvent(dsadManager.activity, TAG, "onResume");
        MobclickAgent.onResume(dsadManager.activity);

        // On resume, the splash shows again only when the foreground check has flagged it.
        if (AdManager.wentToBackground) {
            dsadManager.showSplash();
        }
    }

    // 显示Banner广告
    public void openBanner() {
        if (dsadManager.debugMode) Log.d(TAG, "run in openBanner0");

        MobclickAgent.onEvent(dsadManager.activity, TAG, "bannerOpen");

        // nextInt(100) gives 0 to 99, and the banner is skipped when the draw exceeds
        // bannerShowProbability; e.g. probability 30 shows on draws 0–30, about 31 in 100, and 99
        // or more never skips.
        if (new Random().nextInt(100) > AdConfig.bannerShowProbability) {
            MobclickAgent.onEvent(dsadManager.activity, TAG, "bannerOpenJump");

            if (dsadManager.debugMode) Log.d(TAG, "run in openBanner1");
            return;
        }

        // bannerShowing is set before the unit id check, so an empty bannerUnitId leaves it true
        // while nothing loads.
        dsadManager.bannerShowing = true;

        if (AdManager.bannerUnitId.isEmpty()) {
            return;
        }

        // Screen width in dp, rounded by adding 0.5 before truncating; e.g. 1080 px at density 3.0
        // gives 360.5, so 360.
        int screenWidth = (int) (dsadManager.activity.getResources().getDisplayMetrics().widthPixels /
                dsadManager.activity.getResources().getDisplayMetrics().density + 0.5f);
        float expressViewWidth = screenWidth;
        float expressViewHeight = 0;

        // Requests three express banners at the full dp width, with a 640x320 accepted image size.
        AdSlot adSlot =
                new AdSlot.Builder().setCodeId(AdManager.bannerUnitId).setSupportDeepLink(true).setAdCount(
                        3).setExpressViewAcceptedSize(expressViewWidth, expressViewHeight).setImageAcceptedSize(640, 320).build();

        // The load result goes to a BannerLoadListener built on the shared manager.
        dsadManager.adLoader.loadBannerExpressAd(adSlot, new BannerLoadListener(dsadManager));

        if (dsadManager.debugMode) Log.d(TAG, "run in openBanner9");
    }

    // Interstitial
    public void openInterstitial(DsADInterstitialListener adListener) {
        if (dsadManager.debugMode) Log.d(TAG, "run in openFullVideo0");

        // Same draw rule, against fullVideoProbability. A skipped interstitial still calls onStart
        // and then onClose at once, so a caller waiting on onClose can carry on; a null listener
        // is allowed.
        if (new Random().nextInt(100) > AdConfig.fullVideoProbability) {
            if (dsadManager.debugMode) Log.d(TAG, "run in openFullVideoJump");

            MobclickAgent.onEvent(dsadManager.activity, TAG, "fullVideoJump");

            if (adListener != null) {
                adListener.onStart();
                adListener.onClose();
            }

            return;
        }

        // The caller's listener goes to the manager with the show, and the open event is logged
        // only on this path.
        dsadManager.openFullScreen(adListener);

        MobclickAgent.onEvent(dsadManager.activity, TAG, "fullvideoOpen");

        if (dsadManager.debugMode) Log.d(TAG, "run in openFullVideo9");
    }

    // 开启横幅
    public void openMessage(int left, int top, int width, int height) {
        dsadManager.reservedLayout(left, top, width, height);
    }

    // Plaque
    public void openPlaque() {
        if (dsadManager.debugMode) Log.d(TAG, "run in openPlaque0");

        MobclickAgent.onEvent(dsadManager.activity, TAG, "plaqueOpen");

        // Same draw rule against plaqueShowProbability; skips are logged under event id "game"
        // rather than TAG.
        if (new Random().nextInt(100) > AdConfig.plaqueShowProbability) {
            if (dsadManager.debugMode) Log.d(TAG, "run in openPlaqueJump");

            MobclickAgent.onEvent(dsadManager.activity, "game", "plaqueJump");

            return;
        }

        // Every mode below shows an ad when either one is loaded, so only otherwise is it a failure.
        boolean ready = dsadManager.plaqueLoaded || dsadManager.fullScreenLoaded;

        // Mode 3 shows whichever ad is loaded. If both are loaded, a draw of ≤ plaqueVideoProbability
        // picks the interstitial. Mode 2 prefers the interstitial and shows nothing if neither is
        // ready. Mode 1 prefers the static plaque. Any other mode prefers the interstitial, with
        // the static plaque as fallback.
        if (AdConfig.plaqueType == 3) {
            // E.g. plaqueLoaded false calls openFullScreen without checking fullScreenLoaded; with
            // both loaded and plaqueVideoProbability 40, draws 0–40 pick the interstitial.
            if (!dsadManager.plaqueLoaded) {
                if (dsadManager.debugMode) Log.d(TAG, "run in openPlaque2");

                dsadManager.openFullScreen(null);
            } else if (!dsadManager.fullScreenLoaded) {
                if (dsadManager.debugMode) Log.d(TAG, "run in openPlaque3");
                dsadManager.openPlaque();
            } else {
                //两种广告都加载完成，按概率选择显示插屏
                if (new Random().nextInt(100) <= AdConfig.plaqueVideoProbability) {
                    if (dsadManager.debugMode) Log.d(TAG, "run in openPlaque4");
                    // Only this branch clears interstitialListener before openFullScreen(null);
                    // the other null calls leave it as it was.
                    dsadManager.interstitialListener = null;
                    dsadManager.openFullScreen(null);
                } else {//否则显示静态插屏广告
                    if (dsadManager.debugMode) Log.d(TAG, "run in openPlaque5");
                    dsadManager.openPlaque();
                }
            }
        } else if (AdConfig.plaqueType == 2) {
            if (dsadManager.fullScreenLoaded) {
                if (dsadManager.debugMode) Log.d(TAG, "run in openPlaque6");
                if (dsadManager.debugMode) Log.d(TAG, "run in openPlaque8");
                // Mode 2 alone passes an InterstitialCloseListener built on the manager instead of
                // null.
                dsadManager.openFullScreen(new InterstitialCloseListener(dsadManager));
            } else if (dsadManager.plaqueLoaded) {
                if (dsadManager.debugMode) Log.d(TAG, "run in openPlaque8.1");
                dsadManager.openPlaque();
            }
        } else if (AdConfig.plaqueType == 1) {
            if (dsadManager.debugMode) Log.d(TAG, "run in openPlaque8.3");
            if (dsadManager.plaqueLoaded) {
                dsadManager.openPlaque();
            } else {
                // The fallback calls openFullScreen without checking fullScreenLoaded.
                dsadManager.openFullScreen(null);
            }
        } else {
            if (dsadManager.debugMode) Log.d(TAG, "run in openPlaque8.2");
            if (dsadManager.fullScreenLoaded) {
                dsadManager.openFullScreen(null);
            } else {
                // The fallback calls openPlaque without checking plaqueLoaded.
                dsadManager.openPlaque();
            }
        }

        // ready was taken before any show call, so this event reflects the state on entry, not
        // after the manager acted.
        if (!ready) {
            MobclickAgent.onEvent(dsadManager.activity, TAG, "plaqueFail");
        }

        if (dsadManager.debugMode) Log.d(TAG, "run in openPlaque9");
    }

    // 开启静态插屏
    public void openStaticPlaque() {
        if (dsadManager.debugMode) Log.d(TAG, "run in openStaticPlaque0");

        MobclickAgent.onEvent(dsadManager.activity, TAG, "staticPlaqueOpen");

        // Same draw rule against staticPlaqueProbability; a passing draw calls openPlaque whatever
        // plaqueLoaded holds.
        if (new Random().nextInt(100) > AdConfig.staticPlaqueProbability) {
            if (dsadManager.debugMode) Log.d(TAG, "run in openStaticPlaqueJump");

            MobclickAgent.onEvent(dsadManager.activity, TAG, "staticPlaqueJump");
            return;
        }

        dsadManager.openPlaque();

        if (dsadManager.debugMode) Log.d(TAG, "run in openStaticPlaque9");
    }

    public void openVideo(DsADRewardVideoListener adListener) {
        if (dsadManager.debugMode) Log.d(TAG, "run in openVideo0");

        // With no reward video loaded, the call only requests loads and returns, and the listener
        // gets no callback at all.
        if (!dsadManager.rewardLoaded) {
            if (dsadManager.debugMode) Log.d(TAG, "run in openVideo1, not ready");

            dsadManager.loadAllAds();
            return;
        }

        final long now = new Date().getTime();
        // Calls within 1000 ms of lastAdTime are dropped silently; e.g. after a show at t, a call
        // at t+800 is ignored and one at t+1200 goes through.
        if (now - dsadManager.lastAdTime < 1000) {
            if (dsadManager.debugMode) Log.d(TAG, "run in openVideo2, reward pass~");

            return;
        }

        // The time and listener are stored before showRewardVideoAd, so the new listener is in
        // place when the show starts.
        dsadManager.lastAdTime = now;
        dsadManager.rewardListener = adListener;
        dsadManager.rewardAd.showRewardVideoAd(dsadManager.activity);
        // A fresh load is requested right after the show starts.
        dsadManager.loadAllAds();

        MobclickAgent.onEvent(dsadManager.activity, TAG, "rewardOpen");

        if (dsadManager.debugMode) Log.d(TAG, "run in openVideo9");
    }

    public void setAppKey(String appKey) {
        dsadManager.setAppKey(appKey);
    }

    public void setAppid(String appid) {
        dsadManager.setAppId(appid);
    }

    public void setDebug(Boolean debug) {
        dsadManager.setDebug(debug);
    }

    public void setProjectId(String projectId) {
        dsadManager.setProjectId(projectId);
    }

    public void setUmKey(String key) {
        dsadManager.setUmengKey(key);
    }

    public void setUnitIdBanner(String unit) {
        dsadManager.setBannerUnitId(unit);
    }

    public void setUnitIdFullvideo(String unit) {
        dsadManager.setFullVideoUnitId(unit);
    }

    // Message 广告ID 仅打印日志
    public void setUnitIdMessage(String adId) {
        if (dsadManager.debugMode) Log.d(TAG, "setUnitIdMessage:" + adId);
    }

    // 设置Plaque--（Interstitial）广告ID
    public void setUnitIdPlaque(String adId) {
        dsadManager.setPlaqueUnitId(adId);
    }

    // 设置reward广告ID
    public void setUnitIdReward(String unit) {
        dsadManager.setRewardUnitId(unit);
    }

    // 设置开屏广告ID
    public void setUnitIdSplash(String unit) {
        dsadManager.setSplashUnitId(unit);
    }
}
