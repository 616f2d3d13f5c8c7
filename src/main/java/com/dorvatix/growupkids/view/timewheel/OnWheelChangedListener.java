/*
 * Callback that gets a wheel with its old and new values; WheelTime uses it to rebuild dependent
 * wheels.
 */
package com.dorvatix.growupkids.view.timewheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
