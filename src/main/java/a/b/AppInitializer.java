package a.b;

import android.app.Activity;

/**
 * Made by DsAd.onCreate with the game's activity; DsAd uses nothing else of it.
 */
public class AppInitializer {
    /**
     * Keeps nothing. The constructor takes the activity and does no work.
     */
    public AppInitializer(Activity activity) {
    }
}
