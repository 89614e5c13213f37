/*
 * Full-screen activity that loads one splash ad into splash_ad_container and finishes itself on a
 * timeout or an init error. onCreate posts a SplashJumpTask for 7000 ms, then initializes the TT
 * SDK and calls loadAd, whose load timeout is 5000 ms. A SplashLoadListener built on this activity
 * receives the result. The static onTimeout and getSplashContainer let such helpers reach this
 * instance.
 */
package com.tallalia.dsad;

import app.splash.AdManager;
import app.splash.SplashJumpTask;
import app.splash.SplashLoadListener;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.umeng.analytics.MobclickAgent;

// 此Activity用于拉起开屏
public class SplashActivity extends Activity {
    /**
     * Set in onCreate after setContentView; null before that.
     */
    public FrameLayout splashContainer;

    public TTAdNative adNative = null;

    // 供外部回调触发超时处理
    public static void onTimeout(SplashActivity activity) {
        activity.onTimeout();
    }

    // 供外部回调获取开屏容器
    public static FrameLayout getSplashContainer(SplashActivity activity) {
        return activity.splashContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        splashContainer = findViewById(R.id.splash_ad_container);

        MobclickAgent.onEvent(this, "csj_splash", "Loading");

        // Posted before SDK init, so the jump task is queued even when init or loadAd throws and
        // the activity finishes early.
        new Handler().postDelayed(new SplashJumpTask(this), 7000L);

        try {
            PackageManager packageManager = getPackageManager();

            // The SDK is set up with the game's app id; loadAd uses the "unitId" extra as the slot
            // code id.
            String appName = getApplicationInfo().loadLabel(packageManager).toString();

            TTAdSdk.init(this, new TTAdConfig.Builder()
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

            loadAd();
        } catch (Exception e) {
            // Any exception from init or loadAd ends the activity at once.
            Log.d("dsAd", "splash error:" + e.getLocalizedMessage());

            // while error, just go away
            finish();
        }
    }

    public final void onTimeout() {
        Log.d("dsAd", "开屏广告超时，自动跳转");

        finish();
    }

    public final void loadAd() {
        adNative = TTAdSdk.getAdManager().createAdNative(this);
        // Null when the starting intent has no "unitId" extra, and passed to the slot as is.
        String unitId = getIntent().getStringExtra("unitId");

        // Asks for a 1080x1920 image in portrait orientation.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(unitId).setSupportDeepLink(true).setImageAcceptedSize(1080,
                1920).setOrientation(TTAdConstant.VERTICAL).build();

        // The 5000 ms load timeout is shorter than the 7000 ms jump task posted in onCreate, so
        // the SDK's own timeout fires first.
        adNative.loadSplashAd(adSlot, new SplashLoadListener(this), 5000);
    }
}
