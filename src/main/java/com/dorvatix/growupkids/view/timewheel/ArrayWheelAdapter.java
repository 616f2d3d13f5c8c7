/*
 * Adapts an array to the time wheel, using each element's toString() as its row text and the
 * longest text as the width hint.
 */
package com.dorvatix.growupkids.view.timewheel;

/**
 * 数组数据的滚轮适配器，条目文字取 toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public String getItem(int index) {
        return items[index].toString();
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    /**
     * 最长条目的字数，WheelView 据此定宽
     */
    @Override
    public int getMaximumLength() {
        int max = 0;
        for (T item : items) {
            // The result is measured in characters, not pixels; WheelView multiplies it by the
            // text size.
            max = Math.max(max, item.toString().length());
        }
        return max;
    }
}
