package com.dorvatix.growupkids.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface for wheel view adapter
 */
public interface WheelViewAdapter {
    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     * 
     * @param observer
     *            Observer
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that is called when changes happen to the data
     * used by this adapter.
     * 
     * @param observer
     *            Observer
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Get a View that displays the data at the specified position in the data
     * set. You can either create a View manually or inflate it from an XML
     * layout file.
     * 
     * @param index
     *            The index of the item whose view we want.
     * @param convertView
     *            The old view to reuse, if possible
     * @param parent
     *            The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    View getItem(int index, View convertView, ViewGroup parent);

    
    /**
     * Get a View for an empty item.
     * 
     * @param convertView
     *            The old view to reuse, if possible
     * @param parent
     *            The parent that this view will eventually be attached to
     * @return A View for an empty item.
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    /**
     * Get the count of items in adapter.
     * 
     * @return The count of items.
     */
    int getItemsCount();

    
    /**
     * Set the current item index.
     * 
     * @param currentItem
     *            The index of the current item.
     */
    void setCurrentItem(int currentItem);
}
