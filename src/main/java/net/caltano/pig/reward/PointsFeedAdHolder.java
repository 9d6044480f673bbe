/*
 * Feed ad holder that pairs each ad with the current points offer from AdsConfig. The offer is
 * fetched once in the constructor. Ads without their own layout are rendered through a
 * RewardAdView together with that offer, and destroy records the offer as shown.
 */
package net.caltano.pig.reward;

import android.util.Log;
import android.view.ViewGroup;

import com.wsadx.sdk.IAdInfo;
import com.wsadx.sdk.IAdPoints;

import net.caltano.ads.conf.AdsConfig;
import net.caltano.pig.ad.RewardAdView;

public class PointsFeedAdHolder extends FeedAdHolder {

    private IAdPoints pointsAd;
    private AdsConfig adConfig;

    public PointsFeedAdHolder(ViewGroup container, String adSlot) {
        super(container, adSlot);
        adConfig = AdsConfig.getInstance(container.getContext());
        pointsAd = adConfig.getAdPoints();
    }

    @Override
    public void destroy() {
        super.destroy();
        // The points offer is recorded as shown on every destroy call, after the listener is
        // detached.
        adConfig.recordShown(pointsAd);
    }

    @Override
    protected void showAd(IAdInfo ad) {
        // Same flow as the base showAd; only the view used for ads without their own layout is
        // different.
        if (ad != null) {
            loaded = true;
            Log.d("FeedAdHolder", ad.getClass() + "");
            if (ad.getAdLayout() != null) {
                container.addView(ad.getAdLayout());
                ad.show(container);
            } else {
                new RewardAdView(container, pointsAd).bind(ad);
            }
        }
    }

}
