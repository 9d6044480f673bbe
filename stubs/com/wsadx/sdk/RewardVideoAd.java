package com.wsadx.sdk;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for a rewarded video of the ad SDK (com.wsadx.sdk). No video plays: show reports show,
 * reward, complete and close to the listener at once, and only the first show counts.
 */
public class RewardVideoAd implements IRewardAdInfo {

    private OnRewardListener listener;
    private boolean shown;

    @Override
    public boolean hasShow() {
        return shown;
    }

    @Override
    public void setOnRewardListener(OnRewardListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(View anchor) {
        if (shown) {
            return;
        }
        shown = true;
        if (listener != null) {
            listener.onShow();
            listener.onReward();
            listener.onComplete();
            listener.onClose();
        }
    }

    @Override
    public View getAdLayout() {
        return null;
    }

    @Override
    public void show(ViewGroup container) {
        show((View) container);
    }
}
