/*
 * Callback that delivers a new range as start and end long values.
 */
package com.dalrerel.cloudcoach.visit.widget.calendarview;

public interface DateChangeListener {
    void onDateChange(long start, long end);

}
