/*
 * Exercises the DsAd facade under Robolectric against StandInAds and a local AdConfigServer. It
 * judges each call by the AdManager and AdConfig statics, the views and activities the call
 * produces, and the event strings left in MobclickAgent.RECORDS. setUp resets those statics and
 * configures DsAd on a fresh activity; most tests then call start() so the first loads are
 * answered. Ad loads and timers only advance when a test runs the paused main looper. The config
 * fetch is instead waited for by polling the log, or run on the test thread.
 */
package com.tallalia.dsad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.splash.AdConfig;
import app.splash.AdConfigFetcher;
import app.splash.AdManager;
import app.splash.FullScreenLoadListener;
import app.splash.PlaqueLoadListener;
import app.splash.RewardInteractionListener;
import app.splash.RewardLoadListener;
import app.splash.SplashJumpTask;
import app.splash.SplashLoadListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import configserver.AdConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DsAdTest {
    /**
     * Callback names in firing order, filled by the listeners that interstitial() and reward()
     * build, so tests can compare whole sequences.
     */
    private final List<String> calls = new ArrayList<>();
    private AdConfigServer server;
    private Activity game;
    private DsAd ad;

    /**
     * DsAd, AdManager and AdConfig keep their state in static fields, so each test clears the
     * singletons and background flag and resets the config values it relies on; otherwise one
     * test's config answer or loaded ad would carry into the next.
     */
    @Before
    public void setUp() throws Exception {
        DsAd.single = null;
        AdManager.instance = null;
        AdManager.wentToBackground = false;
        AdConfig.bannerShowProbability = 100;
        AdConfig.plaqueType = 2;
        AdConfig.staticPlaqueProbability = 100;
        AdConfig.plaqueShowProbability = 100;
        AdConfig.plaqueVideoProbability = 100;
        AdConfig.bannerInterval = 30;
        AdConfig.splashMinInterval = 10;
        AdConfig.fullVideoProbability = 100;
        MobclickAgent.RECORDS.clear();
        server = new AdConfigServer();
        // Each test gets its own server on a free port, and the fetcher points at it before any
        // onCreate can start a fetch; tearDown closes it.
        AdConfigFetcher.serverUrl = server.url();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ad = DsAd.getInstance(game);
        ad.setAppid("5001");
        ad.setAppKey("key");
        ad.setDebug(true);
        ad.setProjectId("unknown");
        ad.setUmKey("um-key");
        ad.setUnitIdBanner("banner-1");
        ad.setUnitIdFullvideo("full-1");
        ad.setUnitIdPlaque("plaque-1");
        ad.setUnitIdReward("reward-1");
        ad.setUnitIdSplash("splash-1");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Runs only the tasks already due, such as the load answers StandInAds posts, without moving
     * the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper clock forward and runs what falls due; this is how tests reach the 2000 ms
     * video close and the 3000 ms splash countdown.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int count(String record) {
        return Collections.frequency(new ArrayList<>(MobclickAgent.RECORDS), record);
    }

    /** Starts the ads and lets every first load answer. */
    private AdManager start() {
        // Without this idle no load is answered; rewardVideoNotReadyAsksForALoad relies on exactly
        // that.
        ad.onCreate();
        idle();
        return AdManager.instance;
    }

    private DsADInterstitialListener interstitial(final String name) {
        return new DsADInterstitialListener() {
            @Override
            public void onClose() {
                calls.add(name + ".onClose");
            }

            @Override
            public void onStart() {
                calls.add(name + ".onStart");
            }
        };
    }

    private DsADRewardVideoListener reward(final String name) {
        return new DsADRewardVideoListener() {
            @Override
            public void onStart() {
                calls.add(name + ".onStart");
            }

            @Override
            public void onError(String code, String message) {
                calls.add(name + ".onError:" + code);
            }

            @Override
            public void onReward() {
                calls.add(name + ".onReward");
            }

            @Override
            public void onClose() {
                calls.add(name + ".onClose");
            }
        };
    }

    private SplashActivity splash(Intent intent) {
        // setup() takes the activity through create, start and resume, and the idle then delivers
        // the splash load's answer, which either fills the container or finishes the activity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle();
        return splash;
    }

    private static void awaitConfigLog() throws InterruptedException {
        // Waits by wall-clock polling rather than by idling: up to 100 tries 50 ms apart, about 5
        // s. On timeout it returns quietly and the asserts that follow fail instead.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("dsAd").stream()
                .noneMatch(l -> l.msg.startsWith("BannerInterval:")); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void configureKeepsIdsForTheManager() {
        assertEquals("5001", AdManager.appId);
        assertEquals("key", AdManager.appKey);
        assertEquals("um-key", AdManager.umengKey);
        assertEquals("unknown", AdManager.projectId);
        assertEquals("banner-1", AdManager.bannerUnitId);
        assertEquals("full-1", AdManager.fullVideoUnitId);
        assertEquals("plaque-1", AdManager.plaqueUnitId);
        assertEquals("reward-1", AdManager.rewardUnitId);
        assertEquals("splash-1", AdManager.splashUnitId);
        assertTrue(AdManager.instance.debugMode);
        assertEquals(game, AdManager.instance.activity);
    }

    @Test
    public void onCreateStartsAnalyticsConfigBannerSplashAndLoads() throws Exception {
        // Project 1001 is known to the server, so after the fetch plaqueType becomes 3 and
        // splashMinInterval becomes 30, replacing the 2 and 10 from setUp.
        ad.setProjectId("1001");
        AdManager manager = start();
        assertEquals("um-key", UMConfigure.appKey);
        assertEquals("01", UMConfigure.channel);
        assertTrue(MobclickAgent.RECORDS.contains("dsAd=onCreate"));
        assertNotNull(game.findViewById(R.id.banner_container));
        assertEquals(game.findViewById(R.id.banner_container), manager.bannerContainer);
        assertNotNull(manager.adLoader);
        assertNotNull(shadowOf(game).getLastRequestedPermission());
        Intent splash = shadowOf(game).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("splash-1", splash.getStringExtra("unitId"));
        // All three flags are true only because start() idled and each load, having a code id, was
        // answered with an ad.
        assertTrue(manager.plaqueLoaded && manager.fullScreenLoaded && manager.rewardLoaded);
        awaitConfigLog();
        assertEquals(3, AdConfig.plaqueType);
        assertEquals(30, AdConfig.splashMinInterval);
    }

    @Test
    public void permissionIsAskedOnTheFirstRunOnly() {
        start();
        assertNotNull(shadowOf(game).getLastRequestedPermission());
        // Clearing both singletons and building a new activity still gives no permission request,
        // so the first-run mark outlives them.
        DsAd.single = null;
        AdManager.instance = null;
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        DsAd.getInstance(second).onCreate();
        assertNull(shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void configAnswerOverridesDefaultsAndKeepsThemOnFailure() {
        // run() executes on the test thread, so the HTTP exchange is finished before the asserts
        // read the overridden values.
        new AdConfigFetcher("1001", "1.0").run();
        assertEquals(3, AdConfig.plaqueType);
        assertEquals(50, AdConfig.plaqueVideoProbability);
        assertEquals(20, AdConfig.bannerInterval);
        assertEquals(30, AdConfig.splashMinInterval);
    }

    @Test
    public void configNot200OrMissingKeyOrFailureKeepsDefaults() throws Exception {
        // An id the server doesn't know gets a 404, and the setUp defaults stay.
        new AdConfigFetcher("unknown", "1.0").run();
        assertEquals(100, AdConfig.bannerShowProbability);
        assertEquals(2, AdConfig.plaqueType);
        // 1002 lacks StaticPlaqueProbability: the keys before it apply, the rest keep defaults.
        new AdConfigFetcher("1002", "1.0").run();
        assertEquals(40, AdConfig.bannerShowProbability);
        assertEquals(1, AdConfig.plaqueType);
        assertEquals(100, AdConfig.staticPlaqueProbability);
        assertEquals(100, AdConfig.plaqueVideoProbability);
        // The try block closes the server at once, leaving a URL nothing listens on. The 1001
        // fetch then fails, and plaqueType keeps 1 from the 1002 answer instead of becoming 3.
        try (AdConfigServer stopped = new AdConfigServer()) {
            AdConfigFetcher.serverUrl = stopped.url();
        }
        new AdConfigFetcher("1001", "1.0").run();
        assertEquals(1, AdConfig.plaqueType);
    }

    @Test
    public void bannerRendersIntoTheContainerAndCloses() {
        AdManager manager = start();
        ad.openBanner();
        idle();
        assertEquals(1, manager.bannerContainer.getChildCount());
        // bannerInterval 30 from setUp, in seconds, reaches the ad as 30000 ms, which StandInAds
        // logs.
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").stream().anyMatch(l -> l.msg.equals("slide interval 30000 ms")));
        ad.closeBanner();
        assertEquals(0, manager.bannerContainer.getChildCount());
        assertFalse(manager.bannerShowing);
        assertTrue(MobclickAgent.RECORDS.contains("dsAd=bannerClose"));
    }

    @Test
    public void rateOf100AlwaysShowsAndBelow0AlwaysSkips() {
        AdManager manager = start();
        // With each rate at -1 every open below is expected to skip; the 100 set in setUp makes
        // every open show.
        AdConfig.bannerShowProbability = -1;
        AdConfig.fullVideoProbability = -1;
        AdConfig.plaqueShowProbability = -1;
        AdConfig.staticPlaqueProbability = -1;
        ad.openBanner();
        idle();
        assertEquals(0, manager.bannerContainer.getChildCount());
        assertEquals(1, count("dsAd=bannerOpenJump"));
        // A skipped interstitial still reports onStart then onClose at once, so the game goes on,
        // and the loaded full-screen ad stays unused.
        ad.openInterstitial(interstitial("skipped"));
        assertEquals(List.of("skipped.onStart", "skipped.onClose"), calls);
        assertTrue(manager.fullScreenLoaded);
        ad.openPlaque();
        ad.openStaticPlaque();
        assertEquals(1, count("game=plaqueJump"));
        assertEquals(1, count("dsAd=staticPlaqueJump"));
        assertEquals(0, count("csj_plaque=show") + count("csj_iVideo=opened"));
    }

    @Test
    public void interstitialStartsClosesAndReloads() {
        AdManager manager = start();
        // onStart comes at once and onClose only when the 2000 ms video timer fires. Within that
        // same idleFor the reload is answered, so fullScreenLoaded is true again.
        ad.openInterstitial(interstitial("video"));
        assertEquals(List.of("video.onStart"), calls);
        idleFor(2000);
        assertEquals(List.of("video.onStart", "video.onClose"), calls);
        assertTrue(manager.fullScreenLoaded);
        assertNull(manager.interstitialListener);
    }

    @Test
    public void plaqueInMode2FollowsTheVideosClose() {
        start();
        // plaqueType 2 from setUp plays the video first and shows the static plaque only after the
        // video closes at 2000 ms.
        ad.openPlaque();
        assertEquals(1, count("csj_iVideo=opened"));
        assertEquals(0, count("csj_plaque=show"));
        idleFor(2000);
        assertEquals(1, count("csj_plaque=show"));
    }

    @Test
    public void plaqueModesChooseBetweenStaticPlaqueAndVideo() {
        AdManager manager = start();
        // Example: {3, -1, 1, 1, 1, 0} is mode 3 with both ads ready but a video rate of -1, so
        // the static plaque shows; with rate 100 the video wins instead.
        int[][] cases = {
                // plaqueType, plaqueVideoProbability, static ready, video ready, expect plaque, expect video
                {1, 100, 1, 1, 1, 0}, {1, 100, 0, 1, 0, 1},
                {2, 100, 1, 0, 1, 0}, {2, 100, 0, 0, 0, 0},
                {3, 100, 1, 1, 0, 1}, {3, -1, 1, 1, 1, 0}, {3, 100, 0, 1, 0, 1}, {3, 100, 1, 0, 1, 0},
                {0, 100, 1, 1, 0, 1}, {0, 100, 1, 0, 1, 0},
        };
        for (int[] c : cases) {
            // Idling first lets the previous case's video close, along with any plaque shown after
            // it, before RECORDS is cleared. Each case then counts only what its own openPlaque
            // shows at once.
            idleFor(2000);
            AdConfig.plaqueType = c[0];
            AdConfig.plaqueVideoProbability = c[1];
            manager.plaqueLoaded = c[2] == 1;
            manager.fullScreenLoaded = c[3] == 1;
            MobclickAgent.RECORDS.clear();
            ad.openPlaque();
            String mode = "mode " + c[0] + " case " + java.util.Arrays.toString(c);
            assertEquals(mode, c[4], count("csj_plaque=show"));
            assertEquals(mode, c[5], count("csj_iVideo=opened"));
        }
    }

    @Test
    public void staticPlaqueShowsAndReloads() {
        AdManager manager = start();
        // Showing uses up the loaded plaque, so plaqueLoaded stays false until the idle delivers
        // the reload's answer.
        ad.openStaticPlaque();
        assertEquals(1, count("csj_plaque=show"));
        assertFalse(manager.plaqueLoaded);
        idle();
        assertTrue(manager.plaqueLoaded);
    }

    @Test
    public void rewardVideoStartsRewardsClosesAndIgnoresASecondTap() {
        AdManager manager = start();
        ad.openVideo(reward("first"));
        // This idle answers the reload started by the show, so rewardLoaded is true again while
        // the first video is still playing.
        idle();
        assertTrue(manager.rewardLoaded);
        // A second tap during the first video adds no callbacks and no second rewardOpen, even
        // though a reward ad is ready.
        ad.openVideo(reward("second"));
        idleFor(2000);
        assertEquals(List.of("first.onStart", "first.onReward", "first.onClose"), calls);
        assertEquals(1, count("dsAd=rewardOpen"));
    }

    @Test
    public void rewardVideoNotReadyAsksForALoadAndAFailedVideoClosesWithNoReward() {
        ad.onCreate();
        AdManager manager = AdManager.instance;
        assertFalse(manager.rewardLoaded);
        ad.openVideo(reward("early"));
        // Two reward loads are counted, the one from onCreate and the one this early open asks
        // for, and the listener gets no call.
        assertEquals(2, count("csj_rVideo=Loading"));
        assertTrue(calls.isEmpty());
        manager.rewardListener = reward("failing");
        // The listeners are driven directly: a video error followed by close must give onError
        // with "unknow error", then onClose, and no onReward.
        RewardInteractionListener failed = new RewardInteractionListener(new RewardLoadListener(manager));
        failed.onVideoError();
        failed.onAdClose();
        assertEquals(List.of("failing.onError:unknow error", "failing.onClose"), calls);
    }

    @Test
    public void readinessReportsAndAsksForLoads() {
        ad.onCreate();
        // Before any load is answered each readiness query is false, and by then the
        // plaque-loading event is expected five times.
        assertFalse(ad.isInterstitialReady());
        assertFalse(ad.isPlaqueReady());
        assertFalse(ad.isStaticPlaqueReady());
        assertFalse(ad.isVideoReady());
        assertEquals(5, count("csj_plaque=loading"));
        idle();
        assertTrue(ad.isInterstitialReady());
        assertTrue(ad.isPlaqueReady());
        assertTrue(ad.isStaticPlaqueReady());
        assertTrue(ad.isVideoReady());
        assertTrue(MobclickAgent.RECORDS.contains("dsAd=rewardReady"));
    }

    @Test
    public void errorCodesMinus8And20001StartNoReload() {
        AdManager manager = start();
        // Codes -8 and 20001 are expected to start no reload from any of the three load listeners,
        // while 5 starts exactly one each.
        for (int code : new int[]{-8, 20001, 5}) {
            int reloads = code == 5 ? 1 : 0;
            manager.plaqueLoaded = manager.fullScreenLoaded = manager.rewardLoaded = true;
            MobclickAgent.RECORDS.clear();
            new PlaqueLoadListener(manager).onError(code, "x");
            assertEquals(reloads, count("csj_plaque=loading"));
            new FullScreenLoadListener(manager).onError(code, "x");
            assertEquals(reloads, count("csj_iVideo=loading"));
            new RewardLoadListener(manager).onError(code, "x");
            assertEquals(reloads, count("csj_rVideo=Loading"));
            idle();
        }
    }

    @Test
    public void pauseChecksForegroundAndResumeShowsTheSplashOncePerInterval() {
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(game.getPackageName(), 1, null);
        // With the process listed at importance 300, the foreground check marks the app as gone to
        // the background.
        process.importance = 300;
        shadowOf(game.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        ad.onPause();
        // The check runs after a delay: right after onPause the flag is still false, and 500 ms of
        // idling sets it.
        assertFalse(AdManager.wentToBackground);
        idleFor(500);
        assertTrue(AdManager.wentToBackground);
        ad.onResume();
        // The second resume falls within splashMinInterval 10, so only one splash start is
        // recorded; setting the interval to 0 lets the next resume start it again.
        ad.onResume();
        assertEquals(List.of("dsAd=onPause", "onPause", "dsAd=onResume", "onResume", "dsAd=onResume", "onResume"),
                MobclickAgent.RECORDS);
        assertNotNull(shadowOf(game).getNextStartedActivity());
        assertNull(shadowOf(game).getNextStartedActivity());
        AdConfig.splashMinInterval = 0;
        ad.onResume();
        assertNotNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void splashFillsTheContainerAndClosesAtTheCountdownsEnd() {
        // showSplash works on the instance setUp created, without onCreate; the started intent is
        // then used to build the splash.
        AdManager.instance.showSplash();
        SplashActivity splash = splash(shadowOf(game).getNextStartedActivity());
        FrameLayout container = SplashActivity.getSplashContainer(splash);
        assertEquals(1, container.getChildCount());
        assertTrue(MobclickAgent.RECORDS.contains("csj_splash=opened"));
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").stream().anyMatch(l -> l.msg.startsWith("init appId:5001,")));
        assertFalse(splash.isFinishing());
        idleFor(3000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashClosesOnSkipClickErrorTimeoutAndFallback() {
        Intent intent = new Intent(game, SplashActivity.class).putExtra("unitId", "splash-1");
        SplashActivity skipped = splash(intent);
        // The splash view is a FrameLayout whose first child is the skip label; clicking it
        // cancels the countdown and skips.
        View view = SplashActivity.getSplashContainer(skipped).getChildAt(0);
        ((ViewGroup) view).getChildAt(0).performClick();
        assertTrue(skipped.isFinishing());
        SplashActivity clicked = splash(intent);
        SplashActivity.getSplashContainer(clicked).getChildAt(0).performClick();
        assertTrue(clicked.isFinishing());
        assertTrue(MobclickAgent.RECORDS.contains("csj_splash=clicked"));
        // With no unitId extra the splash is already finishing once the looper is idle.
        assertTrue(splash(new Intent(game, SplashActivity.class)).isFinishing());
        SplashActivity timedOut = splash(intent);
        // StandInAds never calls onTimeout, so the timeout path and the fallback task are reached
        // by calling them directly.
        new SplashLoadListener(timedOut).onTimeout();
        assertTrue(timedOut.isFinishing());
        SplashActivity fallback = splash(intent);
        new SplashJumpTask(fallback).run();
        assertTrue(fallback.isFinishing());
    }

    @Test
    public void gameEventIsSentUnderGame() {
        ad.adTJEvent("level-2");
        assertEquals(List.of("GAME=level-2"), MobclickAgent.RECORDS);
    }
}
