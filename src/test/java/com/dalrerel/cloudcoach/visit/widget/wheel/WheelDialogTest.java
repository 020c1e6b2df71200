/*
 * Robolectric tests for WheelDialog's date and time wheels. Each test builds the dialog on a bare
 * activity with a preset date and time, presses OK, and compares the five values the callback
 * stored in picked. Together they show the year is passed as an offset from 1900 and the month is
 * zero-based in but one-based out: 124 becomes 2024, and month 1 becomes 2.
 */
package com.dalrerel.cloudcoach.visit.widget.wheel;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.app.Application;

import com.dalrerel.cloudcoach.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The app class is not in the build yet; the dialog needs only an activity.
@Config(application = Application.class)
public class WheelDialogTest {
    /**
     * The back listener writes year, month, day, hour and minute here, in that order, so one array
     * comparison checks the whole result.
     */
    private final int[] picked = new int[5];

    /**
     * Sets year 124, hour 9 and minute 30, with month and day supplied by the caller. The dialog
     * is shown before it is returned, so its views can be found and clicked.
     */
    private WheelDialog open(int month, int day) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelDialog dialog = new WheelDialog.Builder(activity)
                .setCurYear(124).setCurMonth(month).setCurDay(day).setCurHour(9).setCurMin(30)
                .setWheelDateBackListener((yyyy, mm, dd, hh, mi) -> {
                    picked[0] = yyyy; picked[1] = mm; picked[2] = dd; picked[3] = hh; picked[4] = mi;
                })
                .create();
        dialog.show();
        return dialog;
    }

    @Test
    public void okHandsBackThePickedDateAndTime() {
        // Month 1 and day 10 come back as 2024, 2, 10: the month is one higher on the way out.
        WheelDialog dialog = open(1, 10);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertArrayEquals(new int[]{2024, 2, 10, 9, 30}, picked);
    }

    @Test
    public void dayIsClampedToTheLastDayOfTheChosenMonth() {
        // The dialog starts on day 30 of month 0. Moving the possible wheel to item 1 changes the
        // month to February, and OK returns day 29, the last day of February 2024.
        WheelDialog dialog = open(0, 30);
        ((WheelView) dialog.findViewById(R.id.possible)).setCurrentItem(1);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertArrayEquals(new int[]{2024, 2, 29, 9, 30}, picked);
    }
}
