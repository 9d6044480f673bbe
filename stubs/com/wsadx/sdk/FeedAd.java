package com.wsadx.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for a feed ad of the ad SDK (com.wsadx.sdk): a plain view with a fixed text, placed in
 * the container given to show.
 */
public class FeedAd implements IAdInfo {

    private final TextView view;

    public FeedAd(Context context) {
        view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xff3f7fbf);
        view.setMinHeight((int) (80 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public View getAdLayout() {
        return null;
    }

    @Override
    public void show(ViewGroup container) {
        if (view.getParent() == null) {
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
