package com.dorvatix.growupkids.view.wheel;

/**
 * Callback for a long press on a wheel item, given that item's index.
 */
public interface OnWheelLongClickedListener {
	
	/**
	 * Callback method to be invoked when current item is long clicked.
	 * 
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemLongClicked(WheelView wheel, int itemIndex);
}
