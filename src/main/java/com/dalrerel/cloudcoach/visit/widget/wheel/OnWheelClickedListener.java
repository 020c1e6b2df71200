package com.dalrerel.cloudcoach.visit.widget.wheel;

/**
 * Receives the index of the tapped item, not its displayed text.
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item changed
	 *
	 * @param wheel
	 *            the wheel view whose state has changed
	 * @param itemIndex
	 *            the item index
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
