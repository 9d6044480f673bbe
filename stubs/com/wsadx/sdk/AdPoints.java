package com.wsadx.sdk;

/**
 * Stand-in for the ad SDK's points offer (com.wsadx.sdk): a fixed number of points.
 */
public class AdPoints implements IAdPoints {

    private final int points;

    public AdPoints(int points) {
        this.points = points;
    }

    @Override
    public int getPoints() {
        return points;
    }
}
