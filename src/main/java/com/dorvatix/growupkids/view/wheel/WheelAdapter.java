package com.dorvatix.growupkids.view.wheel;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {

    /**
     * Label for the item at the given index.
     */
    public String getItem(int index);
    
    
    public int getItemsCount();

    /**
     * Gets maximum item length.
     *
     * @return the maximum item length
     */
    public int getMaximumLength();
}
