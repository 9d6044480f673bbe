package net.caltano.ads.conf;

import android.content.Context;

import com.wsadx.sdk.AdPoints;
import com.wsadx.sdk.IAdPoints;

/**
 * Holds the ad SDK's current points offer; once an offer is recorded as shown, the next one
 * replaces it.
 */
public class AdsConfig {

    private static AdsConfig instance;

    private IAdPoints adPoints;

    public static synchronized AdsConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AdsConfig();
        }
        return instance;
    }

    public synchronized IAdPoints getAdPoints() {
        if (adPoints == null) {
            adPoints = new AdPoints(10);
        }
        return adPoints;
    }

    public synchronized void recordShown(IAdPoints points) {
        if (points == adPoints) {
            adPoints = null;
        }
    }
}
