package app.splash;

import com.tallalia.dsad.SplashActivity;

/**
 * Runnable wrapper so that SplashActivity.onTimeout can be posted or delayed for a given activity.
 */
public class SplashJumpTask implements Runnable {
    public final SplashActivity activity;

    public SplashJumpTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SplashActivity.onTimeout(activity);
    }
}
