/*
 * Places one feed ad into a container view and can replace it on request. init fetches the
 * AdManager for the "feed" type and the given slot, registers this holder as its listener, and
 * shows an ad if getAd(true) returns one. An ad error that arrives before anything is shown
 * triggers one more attempt with getAd(false). Ads that carry their own layout are added and shown
 * directly; the rest are rendered through a FeedAdView.
 */
package net.caltano.pig.reward;

import android.util.Log;
import android.view.ViewGroup;

import com.wsadx.sdk.IAdInfo;

import net.caltano.ads.conf.AdManager;
import net.caltano.pig.ad.FeedAdView;

/**
 * Shows one feed ad in a container. Call init first: destroy, reload and onAdError use adLoader
 * with no null check.
 */
public class FeedAdHolder implements AdManager.AdListener {

    protected ViewGroup container;
    protected AdManager adLoader;
    protected String adSlot;
    /**
     * Becomes true once any ad has been shown, and from then on stops onAdError from adding a
     * second ad; reload clears it.
     */
    protected boolean loaded;

    public FeedAdHolder(ViewGroup container, String adSlot) {
        this.container = container;
        this.adSlot = adSlot;
    }

    public void destroy() {
        adLoader.removeListener(this);
    }


    protected void showAd(IAdInfo ad) {
        if (ad != null) {
            loaded = true;
            Log.d("FeedAdHolder", ad.getClass() + "");
            if (ad.getAdLayout() != null) {
                container.addView(ad.getAdLayout());
                ad.show(container);
            } else {
                new FeedAdView(container).bind(ad);
            }
        }
    }

    @Override
    public void onAdError(String adName, String msg, boolean isServer) {
        if (!loaded) {
            showAd(adLoader.getAd(false));
        }
    }

    public void reload() {
        // Old ad views are removed and loaded is reset first, so the new ad replaces the previous
        // one instead of stacking under it.
        container.removeAllViews();
        loaded = false;
        showAd(adLoader.getAd(true));
    }

    public void init() {
        adLoader = AdManager.getInstance(container.getContext(), "feed", adSlot);
        if (adLoader != null) {
            adLoader.addListener(this);
            showAd(adLoader.getAd(true));
        }
    }
}
