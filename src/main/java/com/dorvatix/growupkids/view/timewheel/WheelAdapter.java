/*
 * Source of a wheel's string items by index, along with their count and a maximum length.
 */
package com.dorvatix.growupkids.view.timewheel;

public interface WheelAdapter {
    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
