/*
 * Chains ads: when passed to openFullScreen, its onClose calls openPlaque after the video closes.
 * That shows the plaque if one is rendered; otherwise it only requests the unloaded slots.
 */
package app.splash;

import android.util.Log;

import com.tallalia.dsad.DsADInterstitialListener;

public class InterstitialCloseListener implements DsADInterstitialListener {
    public final AdManager adManager;
    public InterstitialCloseListener(AdManager adManager) {
        this.adManager = adManager;
    }
    @Override
    public void onStart() {
        // nothing to do
    }
    @Override
    public void onClose() {
        if (AdManager.isDebugMode(adManager)) {
            Log.d("dsAd", "run in openPlaque7");
        }
        AdManager.openPlaqueFor(this.adManager);
    }
}
