package net.caltano.pig.ad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wsadx.sdk.IAdInfo;

import net.caltano.pig.R;

/**
 * Frame for a feed ad that has no layout of its own: an "ad" tag and a box the ad draws into,
 * added to the container.
 */
public class FeedAdView {

    protected final ViewGroup container;

    public FeedAdView(ViewGroup container) {
        this.container = container;
    }

    protected int getLayoutId() {
        return R.layout.layout_ad_feed;
    }

    public void bind(IAdInfo ad) {
        View view = LayoutInflater.from(container.getContext()).inflate(getLayoutId(), container, false);
        container.addView(view);
        onBind(view);
        ad.show((ViewGroup) view.findViewById(R.id.container));
    }

    protected void onBind(View view) {
    }
}
