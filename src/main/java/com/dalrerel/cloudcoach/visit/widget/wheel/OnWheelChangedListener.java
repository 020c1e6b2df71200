package com.dalrerel.cloudcoach.visit.widget.wheel;

/**
 * Called on current-item changes; WheelDialog ignores both values and just rebuilds its day list.
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 *
	 * @param wheel
	 *            the wheel view whose state has changed
	 * @param oldValue
	 *            the old value of current item
	 * @param newValue
	 *            the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
