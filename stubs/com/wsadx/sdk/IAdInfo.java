package com.wsadx.sdk;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's ad object (com.wsadx.sdk): a loaded ad that can be placed in a view.
 */
public interface IAdInfo {

    /**
     * The ad's own view, or null when the ad draws itself into the container given to show.
     */
    View getAdLayout();

    void show(ViewGroup container);
}
