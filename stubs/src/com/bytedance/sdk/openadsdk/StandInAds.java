/*
 * Answers every load on a later main-looper turn, without any network request. A slot with a code
 * id gets an ad, and one without gets onError(40004). Shown videos and splashes run on fixed 2000
 * ms and 3000 ms timers that only advance with the looper.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's ads (not the real SDK, and no ad is fetched): loads answer later on
 * the main thread, with an ad for a slot that has a code id and onError for one that has none.
 * Ads are plain coloured views; a shown video plays for VIDEO_MILLIS and closes, and a splash
 * counts down for SPLASH_MILLIS.
 */
final class StandInAds implements TTAdNative {
    static final int NO_CODE_ID = 40004;
    static final long VIDEO_MILLIS = 2000;
    static final long SPLASH_MILLIS = 3000;
    private static final String TAG = "TTAdSdk";
    private final Context context;

    StandInAds(Context context) {
        this.context = context;
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    /** Posts the answer to a load: the ad, or onError when the slot has no code id. */
    private static void answer(final AdSlot slot, final String kind, final Runnable error, final Runnable load) {
        main().post(() -> {
            boolean empty = slot.getCodeId() == null || slot.getCodeId().isEmpty();
            Log.d(TAG, kind + " load " + slot.getCodeId() + (empty ? ": no code id" : ": loaded"));
            (empty ? error : load).run();
        });
    }

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress(adSlot, "banner", listener);
    }

    @Override
    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress(adSlot, "plaque", listener);
    }

    private void loadExpress(final AdSlot slot, String kind, final NativeExpressAdListener listener) {
        answer(slot, kind, () -> listener.onError(NO_CODE_ID, "no code id"), () -> {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.getAdCount(); i++) {
                ads.add(new ExpressAd(slot));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
        answer(adSlot, "full-screen video", () -> listener.onError(NO_CODE_ID, "no code id"), () -> {
            listener.onFullScreenVideoAdLoad(new VideoAd(adSlot));
            listener.onFullScreenVideoCached();
        });
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
        answer(adSlot, "reward video", () -> listener.onError(NO_CODE_ID, "no code id"), () -> {
            listener.onRewardVideoAdLoad(new VideoAd(adSlot));
            listener.onRewardVideoCached();
        });
    }

    @Override
    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
        answer(adSlot, "splash", () -> listener.onError(NO_CODE_ID, "no code id"),
                () -> listener.onSplashAdLoad(new SplashAd()));
    }

    /** A banner or plaque: a view as wide as the slot asks, as high as it asks or at the image's ratio. */
    private final class ExpressAd implements TTNativeExpressAd {
        private final View view = new View(context);
        private final float width;
        private final float height;
        private ExpressAdInteractionListener listener;

        ExpressAd(AdSlot slot) {
            width = slot.getExpressViewAcceptedWidth();
            height = slot.getExpressViewAcceptedHeight() > 0 ? slot.getExpressViewAcceptedHeight()
                    : width * slot.getImgAcceptedHeight() / slot.getImgAcceptedWidth();
            float density = context.getResources().getDisplayMetrics().density;
            view.setLayoutParams(new ViewGroup.LayoutParams((int) (width * density), (int) (height * density)));
            view.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        }

        @Override
        public void setSlideIntervalTime(int intervalMillis) {
            Log.d(TAG, "slide interval " + intervalMillis + " ms");
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void render() {
            // Rendering always succeeds at once at the slot's size; the SDK can instead report
            // onRenderFail.
            listener.onRenderSuccess(view, width, height);
        }

        @Override
        public void showInteractionExpressAd(Activity activity) {
            listener.onAdShow(view, 1);
        }
    }

    /** A full-screen or reward video: shown, it plays to its end and closes. */
    private static final class VideoAd implements TTFullScreenVideoAd, TTRewardVideoAd {
        private final AdSlot slot;
        private FullScreenVideoAdInteractionListener fullScreenListener;
        private RewardAdInteractionListener rewardListener;

        VideoAd(AdSlot slot) {
            this.slot = slot;
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            fullScreenListener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            fullScreenListener.onAdShow();
            main().postDelayed(() -> {
                fullScreenListener.onVideoComplete();
                fullScreenListener.onAdClose();
            }, VIDEO_MILLIS);
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            rewardListener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            rewardListener.onAdShow();
            main().postDelayed(() -> {
                rewardListener.onVideoComplete();
                // The reward is always verified true and close always follows completion, so no
                // video here errors or is skipped, unlike in the SDK.
                rewardListener.onRewardVerify(true, slot.getRewardAmount(), slot.getRewardName());
                rewardListener.onAdClose();
            }, VIDEO_MILLIS);
        }
    }

    /** A splash: a full view with a skip label; it reports its show, then its countdown's end. */
    private final class SplashAd implements TTSplashAd {
        private final Handler handler = main();
        private final FrameLayout view = new FrameLayout(context);
        private final TextView skip = new TextView(context);
        private AdInteractionListener listener;
        private final Runnable timeOver = () -> listener.onAdTimeOver();

        SplashAd() {
            view.setBackgroundColor(Color.rgb(0xFF, 0x98, 0x00));
            skip.setText("Skip");
            skip.setTextColor(Color.WHITE);
            skip.setBackgroundColor(Color.rgb(0x42, 0x42, 0x42));
            view.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            view.setOnClickListener(v -> {
                handler.removeCallbacks(timeOver);
                listener.onAdClicked(v, 1);
            });
            skip.setOnClickListener(v -> {
                handler.removeCallbacks(timeOver);
                listener.onAdSkip();
            });
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashInteractionListener(final AdInteractionListener listener) {
            this.listener = listener;
            handler.post(() -> listener.onAdShow(view, 1));
            handler.postDelayed(timeOver, SPLASH_MILLIS);
        }
    }
}
