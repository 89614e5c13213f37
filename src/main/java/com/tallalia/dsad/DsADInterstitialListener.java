/*
 * Callbacks given to DsAd.openInterstitial; a skipped interstitial fires onStart, then onClose, at
 * once.
 */
package com.tallalia.dsad;

import android.support.annotation.Keep;

@Keep
public interface DsADInterstitialListener {
    void onClose();

    void onStart();
}
