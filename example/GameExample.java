/*
 * Drives a game activity that gives DsAd its ids, then opens a banner, an interstitial, a plaque,
 * a reward video and a BrowserActivity page, printing each step and callback. Robolectric plays
 * Android here. Activity starts are only recorded, so the example builds each started activity
 * itself. Time passes only when run moves the main looper's clock. A local AdConfigServer answers
 * AdConfigFetcher for the whole run and is closed when play ends.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import app.splash.AdConfigFetcher;
import com.qs.magic.sdk.activity.BrowserActivity;
import com.qs.magic.sdk.view.MagicBrowserLayout;
import com.tallalia.dsad.DsADInterstitialListener;
import com.tallalia.dsad.DsADRewardVideoListener;
import com.tallalia.dsad.DsAd;
import com.tallalia.dsad.SplashActivity;
import configserver.AdConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The example: a game's activity hands its ids and lifecycle to DsAd, opens each kind of ad and a
 * magic web page, under Robolectric as the host. Its part is GameActivity and the open* calls;
 * the rest is what Android would do (start activities, run the main looper).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Sets DsAd's ids in onCreate and forwards pause and resume, so DsAd follows the activity's
     * lifecycle; play reaches every open call through the field ad.
     */
    public static class GameActivity extends Activity {
        DsAd ad;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ad = DsAd.getInstance(this);
            ad.setDebug(true);
            ad.setAppid("5001");
            ad.setAppKey("app-key");
            ad.setProjectId("1001");
            ad.setUmKey("um-key");
            ad.setUnitIdBanner("banner-1");
            ad.setUnitIdFullvideo("fullvideo-1");
            ad.setUnitIdPlaque("plaque-1");
            ad.setUnitIdReward("reward-1");
            ad.setUnitIdSplash("splash-1");
            // Called once all ids and unit ids are set, as the last step of the activity's
            // onCreate.
            ad.onCreate();
        }

        @Override
        protected void onPause() {
            super.onPause();
            ad.onPause();
        }

        @Override
        protected void onResume() {
            super.onResume();
            ad.onResume();
        }
    }

    /**
     * Advances the main looper's fake clock by millis and runs every task that falls due in that
     * span; delayed posts do not run without it.
     */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void play() throws Exception {
        // Sends Robolectric's android.util.Log output to stdout, so the SDK's logs appear between
        // the printed steps.
        ShadowLog.stream = System.out;
        try (AdConfigServer server = new AdConfigServer()) {
            // Set before the game activity is built, so config fetches from then on reach the
            // local server.
            AdConfigFetcher.serverUrl = server.url();
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            // Building the game records a started SplashActivity but does not launch it, so it is
            // taken from the shadow and built next with the same intent.
            Intent splash = shadowOf(game.get()).getNextStartedActivity();
            System.out.println("== splash started: " + splash.getComponent().getShortClassName());
            Robolectric.buildActivity(SplashActivity.class, splash).setup();
            // Three seconds of looper time, then half a second of real time, since idleFor only
            // moves the fake clock.
            run(3000);
            Thread.sleep(500);

            System.out.println("== openBanner");
            game.get().ad.openBanner();
            // Each open call is followed by run, so its posted work gets looper time before the
            // next ad is asked for.
            run(100);
            System.out.println("== openInterstitial");
            game.get().ad.openInterstitial(new DsADInterstitialListener() {
                @Override
                public void onClose() {
                    System.out.println("interstitial onClose");
                }

                @Override
                public void onStart() {
                    System.out.println("interstitial onStart");
                }
            });
            run(2500);
            System.out.println("== openPlaque");
            game.get().ad.openPlaque();
            run(2500);
            System.out.println("== openVideo");
            game.get().ad.openVideo(new DsADRewardVideoListener() {
                @Override
                public void onStart() {
                    System.out.println("reward onStart");
                }

                @Override
                public void onError(String code, String message) {
                    System.out.println("reward onError " + code + " " + message);
                }

                @Override
                public void onReward() {
                    System.out.println("reward onReward");
                }

                @Override
                public void onClose() {
                    System.out.println("reward onClose");
                }
            });
            run(2500);

            System.out.println("== page");
            // startActivity only records the intent; the next statement builds the page from it,
            // so key_url and the action bar extra reach BrowserActivity.onCreate.
            game.get().startActivity(new Intent(game.get(), BrowserActivity.class)
                    .putExtra("key_url", server.url() + "/magic/index.html")
                    .putExtra("key_is_show_actionbar", true));
            BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class,
                    shadowOf(game.get()).getNextStartedActivity()).setup().get();
            // BrowserActivity passes the layout to setContentView, so it is the content view's
            // first child.
            MagicBrowserLayout layout = (MagicBrowserLayout) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("page loaded: " + layout.getUrl() + ", action bar showing: " + page.getActionBar().isShowing());
            // The back key does not close the page: onBack(false) sends callActivityBackJs to the
            // web page, so the last loaded URL printed next is that javascript message.
            page.onBackPressed();
            System.out.println("back key to the page: " + shadowOf(layout.mWebView).getLastLoadedUrl());

            System.out.println("== game paused and resumed");
            // Pausing and resuming the controller runs GameActivity.onPause and onResume, which
            // forward to ad.onPause and ad.onResume.
            game.pause();
            run(500);
            game.resume();
        }
    }
}
