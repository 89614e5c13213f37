package app.splash;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Runnable that sets the shared static AdManager.wentToBackground flag from the running-process
 * entry whose name matches this app's package.
 */
public class ForegroundCheckTask implements Runnable {
    public final AdManager adManager;
    public ForegroundCheckTask(AdManager adManager) {
        this.adManager = adManager;
    }
    @Override
    public void run() {
        final ActivityManager am = (ActivityManager)AdManager.getActivity(this.adManager).getSystemService(Context.ACTIVITY_SERVICE);
        // Either lookup can yield null, and the flag then keeps its previous value.
        if (am == null) {
            return;
        }
        final List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(AdManager.getActivity(this.adManager).getPackageName())) {
                // Importance 300 (IMPORTANCE_SERVICE: no longer in front) sets the flag, so the next
                // onResume shows the splash. Any other importance, the foreground's 100 included,
                // clears it: a return from the app's own ad screens shows none.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                    AdManager.wentToBackground = true;
                } else {
                    AdManager.wentToBackground = false;
                }
            }
        }
    }
}
