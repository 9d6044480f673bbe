package com.wsadx.sdk;

/**
 * Stand-in for the ad SDK's points offer (com.wsadx.sdk): the points a user is offered beside a
 * feed ad.
 */
public interface IAdPoints {

    int getPoints();
}
