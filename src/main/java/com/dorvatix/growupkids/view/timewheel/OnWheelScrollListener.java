/*
 * A pair of callbacks that mark when a wheel's scrolling starts and when it finishes.
 */
package com.dorvatix.growupkids.view.timewheel;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
