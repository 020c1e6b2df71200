// Stand-in for Android-PickerView (not served by Maven Central): wheels for the date and time fields the type
// array turns on (year, month, day, hour, minute, second), within the range, starting at the given date.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final TimePickerBuilder builder;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final Calendar start, end;

    public TimePickerView(TimePickerBuilder builder) {
        super(builder);
        this.builder = builder;
        start = builder.startDate != null ? builder.startDate : day(1900, 0, 1);
        end = builder.endDate != null ? builder.endDate : day(2100, 11, 31);
        Calendar date = (Calendar) (builder.date != null ? builder.date : Calendar.getInstance()).clone();
        for (int i = 0; i < 6; i++) {
            NumberPicker wheel = addWheel();
            wheels[i] = wheel;
            wheel.setVisibility(i < builder.type.length && builder.type[i] ? View.VISIBLE : View.GONE);
            int index = i;
            // Every value carries its label whatever centerLabel says, while the library by
            // default draws the label only beside the selected row.
            wheel.setFormatter(v -> v + (builder.labels[index] == null ? "" : builder.labels[index]));
            wheel.setOnValueChangedListener((p, o, n) -> {
                if (index < 2) updateDays();
            });
        }
        setRange(0, start.get(Calendar.YEAR), end.get(Calendar.YEAR), date.get(Calendar.YEAR));
        setRange(1, 1, 12, date.get(Calendar.MONTH) + 1);
        setRange(3, 0, 23, date.get(Calendar.HOUR_OF_DAY));
        setRange(4, 0, 59, date.get(Calendar.MINUTE));
        setRange(5, 0, 59, date.get(Calendar.SECOND));
        setRange(2, 1, 31, date.get(Calendar.DAY_OF_MONTH));
        updateDays();
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, dayOfMonth);
        return c;
    }

    private void setRange(int i, int min, int max, int value) {
        wheels[i].setMinValue(min);
        wheels[i].setMaxValue(max);
        wheels[i].setValue(Math.max(min, Math.min(max, value)));
        wheels[i].setWrapSelectorWheel(builder.cyclic);
    }

    private void updateDays() {
        Calendar month = day(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        setRange(2, 1, month.getActualMaximum(Calendar.DAY_OF_MONTH), wheels[2].getValue());
    }

    @Override
    protected void returnData(View v) {
        if (builder.listener == null) return;
        Calendar picked = (Calendar) (builder.date != null ? builder.date : Calendar.getInstance()).clone();
        picked.set(Calendar.MILLISECOND, 0);
        picked.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (wheels[i].getVisibility() == View.VISIBLE) picked.set(FIELDS[i], wheels[i].getValue() - (i == 1 ? 1 : 0));
            else if (i == 2) picked.set(Calendar.DAY_OF_MONTH, Math.min(wheels[2].getValue(), picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        if (picked.before(start)) picked = (Calendar) start.clone();
        if (picked.after(end)) picked = (Calendar) end.clone();
        builder.listener.onTimeSelect(picked.getTime(), v);
    }
}
