package net.caltano.ads.conf;

import android.content.Context;

import com.wsadx.sdk.FeedAd;
import com.wsadx.sdk.IAdInfo;
import com.wsadx.sdk.IRewardAdInfo;
import com.wsadx.sdk.RewardVideoAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Loads ads of one type ("feed" or "reward") for one slot from the ad SDK and keeps the unshown
 * ones until they are taken.
 */
public class AdManager {

    private static final Map<String, AdManager> instances = new HashMap<>();

    private final Context context;
    private final String adType;
    private final String adSlot;
    private final LinkedList<IAdInfo> ads = new LinkedList<>();
    private final List<AdListener> listeners = new ArrayList<>();

    private AdManager(Context context, String adType, String adSlot) {
        this.context = context.getApplicationContext();
        this.adType = adType;
        this.adSlot = adSlot;
    }

    /**
     * The shared loader of this type and slot.
     */
    public static synchronized AdManager getInstance(Context context, String adType, String adSlot) {
        String key = adType + "/" + adSlot;
        AdManager manager = instances.get(key);
        if (manager == null) {
            manager = new AdManager(context, adType, adSlot);
            instances.put(key, manager);
        }
        return manager;
    }

    /**
     * A new loader of its own, not shared with getInstance.
     */
    public static AdManager create(Context context, String adType, String adSlot) {
        return new AdManager(context, adType, adSlot);
    }

    /**
     * Loads one ad ahead into the shared loader, so a later getAd finds it ready.
     */
    public static void preload(Context context, String adType, String adSlot) {
        getInstance(context, adType, adSlot).load();
    }

    public synchronized void addListener(AdListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(AdListener listener) {
        listeners.remove(listener);
    }

    /**
     * Takes a loaded ad. With request true and none ready, one is loaded from the SDK now;
     * otherwise null when none is ready.
     */
    public synchronized IAdInfo getAd(boolean request) {
        IAdInfo ad = ads.poll();
        if (ad == null && request) {
            ad = newAd();
        }
        return ad;
    }

    /**
     * getAd, for a reward ad only: null when none is ready or the ad taken is of another kind.
     */
    public IRewardAdInfo getRewardAd(boolean request) {
        IAdInfo ad = getAd(request);
        return ad instanceof IRewardAdInfo ? (IRewardAdInfo) ad : null;
    }

    /**
     * Gives back an ad that was taken but not shown; the next getAd returns it.
     */
    public synchronized void returnAd(IRewardAdInfo ad) {
        if (ad != null && !ad.hasShow() && !ads.contains(ad)) {
            ads.addFirst(ad);
        }
    }

    private void load() {
        IAdInfo ad = newAd();
        List<AdListener> copy;
        synchronized (this) {
            ads.add(ad);
            copy = new ArrayList<>(listeners);
        }
        for (AdListener listener : copy) {
            listener.onAdStateChanged(adSlot, "wsadx", true);
            listener.onAdLoaded(adType, adSlot, true);
        }
    }

    private IAdInfo newAd() {
        if ("reward".equals(adType)) {
            return new RewardVideoAd();
        }
        return new FeedAd(context);
    }

    /**
     * Load events. Each listener takes the ones it needs.
     */
    public interface AdListener {
        default void onAdStateChanged(String adSlot, String adProvider, boolean hasAd) {
        }

        default void onAdError(String adName, String msg, boolean isServer) {
        }

        default void onAdLoaded(String adType, String adId, boolean success) {
        }
    }
}
