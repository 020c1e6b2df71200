/*
 * Supplies the rows of a WheelView from a fixed array. Each index becomes a single-line, centred
 * text view holding String.valueOf of the item, and a passed view is reused when it is already a
 * TextView. Registered data-set observers are held in a list.
 */
package com.dalrerel.cloudcoach.visit.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter over an array: each item is a centred text view showing the item's toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    /**
     * Used to create the text views and to read the screen density for the padding.
     */
    protected final Context context;
    private final T[] items;
    private final List<DataSetObserver> observers = new ArrayList<>();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // An index out of range gives null, and WheelView then asks getEmptyItem for a blank row
        // instead.
        if (index < 0 || index >= items.length) {
            return null;
        }
        // WheelView passes null here, so a new view is made each time; a cached view that is not a
        // TextView is also replaced.
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        // String.valueOf turns a null array entry into the text "null" rather than throwing.
        view.setText(String.valueOf(items[index]));
        configureTextView(view);
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        // Blank text with the same styling keeps an empty row as tall as a filled one.
        view.setText("");
        configureTextView(view);
        return view;
    }

    /** Sets the look of an item's text view; subclasses may change it. */
    protected void configureTextView(TextView view) {
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setTextSize(18);
        view.setLines(1);
        // This is 8 dp in pixels: at density 1.5 it is 12 px, and the cast drops any fraction.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
