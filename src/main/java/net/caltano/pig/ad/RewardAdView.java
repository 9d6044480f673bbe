/*
 * Extends FeedAdView with its own layout. In the onBind hook, which bind calls before the ad draws
 * into its box, it fills in the points label.
 */
package net.caltano.pig.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wsadx.sdk.IAdPoints;

import net.caltano.conf.AppConfig;
import net.caltano.pig.R;

/**
 * Feed ad frame that also shows the points offer beside the ad, when there is one.
 */
public class RewardAdView extends FeedAdView {

    private final IAdPoints adPoints;

    public RewardAdView(ViewGroup container, IAdPoints adPoints) {
        super(container);
        this.adPoints = adPoints;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_ad_reward;
    }

    @Override
    protected void onBind(View view) {
        TextView pointsView = view.findViewById(R.id.points);
        // With an offer, the label reads "+", then the offer's points, then AppConfig.pointsName.
        // Without one it is set to GONE, so it takes no space in the layout.
        if (adPoints != null) {
            pointsView.setText("+" + adPoints.getPoints() + AppConfig.pointsName);
        } else {
            pointsView.setVisibility(View.GONE);
        }
    }
}
