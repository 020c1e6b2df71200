// Stand-in for MaterialDateRangePicker (not served by Maven Central): a dialog with a start and an end date picker.
package com.borax12.materialdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DatePickerDialog extends DialogFragment {
    private OnDateSetListener callBack;
    private int[] start, end;

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callBack = callBack;
        dialog.start = new int[]{year, monthOfYear, dayOfMonth};
        dialog.end = new int[]{year, monthOfYear, dayOfMonth};
        return dialog;
    }

    /**
     * Stacks the start and end pickers in one scroll view under fixed labels, whereas the
     * library's dialog has its own material layout with a tab for each date.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        DatePicker startPicker = picker(content, "开始日期", start);
        DatePicker endPicker = picker(content, "结束日期", end);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(content);
        return new AlertDialog.Builder(getActivity())
                .setView(scroll)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (callBack != null) callBack.onDateSet(this,
                            startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth(),
                            endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth());
                })
                .create();
    }

    private DatePicker picker(LinearLayout parent, String label, int[] date) {
        TextView title = new TextView(getActivity());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, 0);
        title.setText(label);
        parent.addView(title);
        DatePicker picker = new DatePicker(getActivity());
        picker.updateDate(date[0], date[1], date[2]);
        parent.addView(picker);
        return picker;
    }

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }
}
