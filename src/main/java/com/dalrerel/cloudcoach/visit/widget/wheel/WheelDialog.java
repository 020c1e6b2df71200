/*
 * Builds a centered date-and-time picker dialog from five wheels (year, month, day, hour, minute)
 * through a chained Builder. The Builder collects optional preset values, button texts and
 * listeners, then create() inflates the wheel_picker layout, fills each wheel with text labels and
 * selects either the preset or the current clock value. One change listener is shared by every
 * wheel, so any change rebuilds the day wheel to match the chosen year and month. Confirming
 * reports the selection as calendar values through WheelDateBackListener and then dismisses;
 * cancelling only notifies its listener and dismisses.
 */
package com.dalrerel.cloudcoach.visit.widget.wheel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrerel.cloudcoach.R;

import java.util.Calendar;

public class WheelDialog extends Dialog {

    public WheelDialog(Context context) {
        super(context);
    }

    public WheelDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Builder类
     */
    public static class Builder {

        private Context context;
        private View contentView;

        /**
         * Preset fields start at -1, meaning unset; create() falls back to the current time for
         * any value left outside its valid range.
         */
        private int mCurYear = -1;
        private int mCurMonth = -1;
        private int mCurDay = -1;
        private int mCurHour = -1;
        private int mCurMin = -1;
        /**
         * When true, create() hides the whole rl_time view; this is separate from WheelNum, which
         * hides only the hour and minute wheels.
         */
        private boolean hideTime;

        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonListener;
        private WheelDateBackListener backListener;
        /**
         * Wheel count: the default 5 shows every wheel, and create() hides hour and minute only
         * when this is exactly 3.
         */
        int WheelNum = 5;


        public Builder(Context context) {
            this.context = context;
        }
        public Builder(Context context,int WheelNum) {
            this.context = context;
            this.WheelNum = WheelNum;
        }



        /**
         * Takes the year as an offset from 1900, the same scale as the year wheel index, and
         * stores the full year; an offset of 100 stores 2000.
         */
        public Builder setCurYear(int Year) {
            mCurYear = Year + 1900;
            return this;
        }

        /**
         * Month is zero-based (0 to 11), matching the month wheel index; any other value makes
         * create() use the current month.
         */
        public Builder setCurMonth(int month) {
            mCurMonth = month;
            return this;
        }


        /**
         * Day is one-based (1 to 31); create() subtracts one to get the day wheel index.
         */
        public Builder setCurDay(int day) {
            mCurDay = day;
            return this;
        }

        /**
         * Hour (0 to 23) here and minute (0 to 59) below are used directly as wheel indexes;
         * out-of-range values fall back to the current time.
         */
        public Builder setCurHour(int hour) {
            mCurHour = hour;
            return this;
        }

        public Builder setCurMin(int min) {
            mCurMin = min;
            return this;
        }

        public Builder setContextView(View view) {
            contentView = view;
            return this;
        }

        /**
         * 设置是否隐藏时分秒
         */
        public Builder setHideTime(boolean hideTime) {
            this.hideTime = hideTime;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Changes only the label; any listener set by an earlier call is kept.
         */
        public Builder setPositiveButton(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         */
        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            negativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder setWheelDateBackListener(WheelDateBackListener backListener) {
            this.backListener = backListener;
            return this;
        }
        
        /**
         * 计算星期
         */
		String getWeekOfDate(int year, int month,int day) {
        	String[] weekOfDays = {"周日","周一","周二","周三","周四","周五","周六"};
        	Calendar cal = Calendar.getInstance();
        	cal.set(year+1900,month,day);
        	int w = cal.get(Calendar.DAY_OF_WEEK)-1;
        	if(w<0)
        		w = 0;
        	
            return weekOfDays[w];
           
            
        }
        /**
         * Rebuilds the day wheel for the currently selected year and month, labelling each day
         * with its weekday plus a two-digit day number, then keeps the selected day inside the new
         * month.
         */
        void updateDays(WheelView year, WheelView month,WheelView day) {
        	Calendar calendar = Calendar.getInstance();
    	    // Day 1 first, so a late day of today's month does not roll the chosen month over.
    	    calendar.set(Calendar.DAY_OF_MONTH, 1);
    	    calendar.set(Calendar.YEAR, 1900 + year.getCurrentItem());
    	    calendar.set(Calendar.MONTH, month.getCurrentItem());
    	    // For example, month index 1 in a leap year gives 29 day labels, in other years 28.
    	    int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    	    int yearInt = year.getCurrentItem();
    	    int monthInt = month.getCurrentItem();
    	    String[] days = new String[maxDays];
    	    for (int i = 0; i < days.length; i++) {
    	        days[i] = getWeekOfDate(yearInt,monthInt,(i + 1)) + " " + String.format("%02d",(i + 1));
    	    }
    	    // Since the calendar's day was set to 1, the value passed as current here is 0.
    	    DateArrayAdapter adapter = new DateArrayAdapter(context, days, calendar.get(Calendar.DAY_OF_MONTH) - 1);
    	    day.setViewAdapter(adapter);
    	    // Clamps the old selection: index 30 (day 31) moving to a 30-day month gives min(30,
    	    // 31) = 30, so the new index is 29.
    	    int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
    	    day.setCurrentItem(curDay - 1, true);
    	    day.setCyclic(true);
    	    
    	}
        /**
         * Create the custom dialog
         */
        public WheelDialog create() {
            return create(null);
        }
        /**
         * Order matters: the month and year wheels get adapters and selections before updateDays
         * reads them, and the day selection is applied only after updateDays has replaced the day
         * adapter.
         */
        public WheelDialog create(DialogInterface.OnDismissListener onDismissListener) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final WheelDialog dialog = new WheelDialog(context, R.style.custom_dialog);
            View layout = inflater.inflate(R.layout.wheel_picker, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.getWindow().setGravity(Gravity.CENTER);

            // Supplies the fallback values for any preset left unset or out of range.
            Calendar calendar = Calendar.getInstance();
            // wheels
            final WheelView year = (WheelView) layout.findViewById(R.id.year);
            final WheelView month = (WheelView) layout.findViewById(R.id.possible);
            final WheelView day = (WheelView) layout.findViewById(R.id.day);
            final WheelView hour = (WheelView) layout.findViewById(R.id.hour);
            final WheelView mins = (WheelView) layout.findViewById(R.id.mins);
            View timeView = layout.findViewById(R.id.rl_time);
            if(hideTime){
            	timeView.setVisibility(View.GONE);
            }else
            {
            	timeView.setVisibility(View.VISIBLE);
            }
            
            // Shared by all five wheels, so even an hour or minute change rebuilds the day labels.
            OnWheelChangedListener listener = new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateDays(year, month,day);
                }
            };
            if (onDismissListener != null) {
                dialog.setOnDismissListener(onDismissListener);
            }

            // month
            int curMonth = calendar.get(Calendar.MONTH);
	    	String months[]={"01月","02月","03月","04月","05月","06月","07月","08月","09月","10月","11月","12月"};
			DateArrayAdapter mMonthAdapter = new DateArrayAdapter(context,months,curMonth);
			month.setViewAdapter(mMonthAdapter);
	    	if(mCurMonth>-1 && mCurMonth<12)
	    		month.setCurrentItem(mCurMonth);
	    	else
	    		month.setCurrentItem(curMonth);

            month.addChangingListener(listener);
	    	month.setCyclic(true);
	    	
	    	// year
	    	int curYear = calendar.get(Calendar.YEAR);
	    	// 151 labels cover 1900 through 2050; a year maps to index year - 1900.
	    	String years[] = new String[151];
	    	for(int i=0;i<151;i++)
	    	{
	    		years[i] = String.valueOf(1900  + i);
	    	}
	    	
	    	DateArrayAdapter mYearAdapter = new DateArrayAdapter(context,years,curYear-1900);
	    	year.setViewAdapter(mYearAdapter);
	    	if(mCurYear>=1900)
	    		year.setCurrentItem(mCurYear - 1900);
	    	else
	    		year.setCurrentItem(curYear-1900);
	    	year.addChangingListener(listener);
	    	year.setCyclic(true);
	    	
	    	// Runs once here so the day wheel has its adapter and the correct length before its
	    	// selection is set below.
	    	updateDays(year,month,day);
	    	
	        // day
            if (mCurDay > 0 && mCurDay <= 31)
                day.setCurrentItem(mCurDay - 1);
            else
                day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
            day.addChangingListener(listener);
        	
        	
			// Two-digit labels 00 to 23; the index equals the hour.
			String des_hour[] = new String[24 - 0];
			for (int i = 0 - 0; i < 24 - 0; i++) {
				int val = i;
				des_hour[i] = String.format("%02d", val);
			}
			// Current hour used as fallback; the same variable is reused for the current minute
			// below.
			int mCurValue=calendar.get(Calendar.HOUR_OF_DAY);
			DateArrayAdapter mAdapter = new DateArrayAdapter(context, des_hour,
					mCurValue);
			hour.setViewAdapter(mAdapter);
			if(mCurHour>-1 && mCurHour<24)
				hour.setCurrentItem(mCurHour);
			else 
				hour.setCurrentItem(mCurValue);
			hour.addChangingListener(listener);
			hour.setCyclic(true);
			
			String des_mins[] = new String[60 - 0];
			for (int i = 0 - 0; i < 60 - 0; i++) {
				int val = i;
				des_mins[i] = String.format("%02d", val);
			}
			mCurValue=calendar.get(Calendar.MINUTE);
			mAdapter = new DateArrayAdapter(context, des_mins,mCurValue);
			mins.setViewAdapter(mAdapter);
			if(mCurMin>-1 && mCurMin<60)
				mins.setCurrentItem(mCurMin);
			else 
				mins.setCurrentItem(mCurValue);
			
			mins.addChangingListener(listener);
			mins.setCyclic(true);


            if (positiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.btn_ok)).setText(positiveButtonText);

            }
            // Converts wheel indexes back to calendar values: year index + 1900, month and day
            // index + 1, hour and minute unchanged. backListener is called without a null check,
            // so setWheelDateBackListener must have been called before the user confirms.
            layout.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backListener.backDataTime(year.getCurrentItem()+1900, month.getCurrentItem()+1,
                            day.getCurrentItem()+1,hour.getCurrentItem(),mins.getCurrentItem());

                    // Runs after the date callback and before the dialog is dismissed.
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener
                                .onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
            if (negativeButtonText != null) {
                ((TextView) layout.findViewById(R.id.btn_cancel))
                        .setText(negativeButtonText);
            }
            // Cancel reports no date; it only notifies the negative listener, if any, and
            // dismisses.
            layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeButtonListener != null) {
                        negativeButtonListener
                                .onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();

                }
            });
            
            // Only a count of exactly 3 changes anything, hiding the hour and minute wheels; a
            // count of 4, or below 3, leaves every wheel visible.
            if(WheelNum<5)
            {
            	if(WheelNum == 3)
            	{
            		hour.setVisibility(View.GONE);
            		mins.setVisibility(View.GONE);
            	}
            }
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Array adapter used by all five wheels; it remembers the index of the most recently
         * requested item view and the current value it was built with, and otherwise shows items
         * as ArrayWheelAdapter does.
         */
        private class DateArrayAdapter extends ArrayWheelAdapter<String>
        {
            // Index of current item
            int currentItem;
            // Index of the current value
            int currentValue;

            /**
             * Constructor
             */
            public DateArrayAdapter(Context context, String[] items, int current) {
                super(context, items);
                this.currentValue = current;


            }

            @Override
            protected void configureTextView(TextView view) {
                super.configureTextView(view);
            }

            @Override
            public View getItem(int index, View cachedView, ViewGroup parent) {
                currentItem = index;
                return super.getItem(index, cachedView, parent);
            }
        }
    }


    /**
     * Receives a four-digit year, a one-based month and day, an hour from 0 to 23 and a minute
     * from 0 to 59.
     */
    public interface WheelDateBackListener {
        void backDataTime(int yyyy, int mm, int dd, int hh,int mi_);
    }

}
