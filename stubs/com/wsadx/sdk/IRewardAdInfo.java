package com.wsadx.sdk;

import android.view.View;

/**
 * Stand-in for the ad SDK's rewarded video ad (com.wsadx.sdk). show(View) plays the video; the
 * listener hears how it went.
 */
public interface IRewardAdInfo extends IAdInfo {

    boolean hasShow();

    void setOnRewardListener(OnRewardListener listener);

    void show(View anchor);

    interface OnRewardListener {
        void onComplete();

        void onClose();

        void onShow();

        void onRemove();

        void onReward();

        void onClick();
    }
}
