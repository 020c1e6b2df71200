/*
 * Shows three rows of an adapter: the selected item with its neighbours above and below. Dragging
 * or tapping moves the selection. Every change of selection, adapter or cyclic flag goes through
 * rebuild(), which drops all child views and asks the adapter for new ones; the adapter's data-set
 * events call it too. setCurrentItem is the single path that changes currentItem and notifies the
 * listeners, and touch handling calls it with a whole number of steps.
 */
package com.dalrerel.cloudcoach.visit.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: shows the current item of its adapter between the previous and the next one.
 * Dragging up or down moves one item per row height; a tap on the upper or lower row steps to it.
 */
public class WheelView extends LinearLayout {
    /**
     * An odd count keeps the selected row in the middle, with offsets running from -1 to 1.
     */
    private static final int VISIBLE_ITEMS = 3;

    private WheelViewAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    /**
     * lastY is the y at which the last whole step was counted. dragged records whether this
     * gesture has moved the selection, which decides whether the release counts as a tap.
     */
    private float lastY;
    private boolean dragged;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The old adapter is unregistered first, so its later data changes no longer rebuild this
     * wheel.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Selects the item; out of range it wraps round when cyclic and is ignored otherwise. */
    public void setCurrentItem(int index, boolean animated) {
        // With no adapter, or an empty one, nothing can be selected.
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // This also wraps negative values: with 5 items, -1 gives ((-1 % 5) + 5) % 5 = 4, and
            // 7 gives 2.
            index = ((index % count) + count) % count;
        }
        // The same index causes no rebuild and no listener call.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuild();
        // Iterates over a copy, so a listener may add listeners while it is being notified.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        // Builds rows for currentItem-1, currentItem and currentItem+1. Without cyclic, item 0 of
        // 5 gets an empty row above it; with cyclic, that row shows item 4.
        for (int offset = -(VISIBLE_ITEMS / 2); offset <= VISIBLE_ITEMS / 2; offset++) {
            int index = currentItem + offset;
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            View item = index >= 0 && index < count ? adapter.getItem(index, null, this) : null;
            if (item == null) {
                item = adapter.getEmptyItem(null, this);
            }
            // An adapter may also return null for the empty row; that slot is then left out, and
            // fewer than three rows show.
            if (item == null) {
                continue;
            }
            // Only the middle row is fully opaque.
            item.setAlpha(offset == 0 ? 1f : 0.4f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        // One step is one row height, never below 1 px, so the division below is never by zero; a
        // 300 px wheel steps every 100 px.
        float step = Math.max(1f, getHeight() / (float) VISIBLE_ITEMS);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = false;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Consuming DOWN is what makes this view receive the following MOVE and UP events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The cast truncates toward zero. Moving 250 px down on 100 px steps gives 2: the
                // selection moves back two items and lastY advances by 200, keeping the 50 px left
                // over for the next event. A finger moving down therefore selects earlier items.
                int steps = (int) ((event.getY() - lastY) / step);
                if (steps != 0) {
                    dragged = true;
                    lastY += steps * step;
                    // Without cyclic, an index past either end is dropped whole, so a fast drag
                    // beyond the first item leaves the selection where it was.
                    setCurrentItem(currentItem - steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release with no step taken counts as a tap. The top row selects the previous
                // item, the bottom row the next, and the middle row changes nothing.
                if (!dragged) {
                    if (event.getY() < step) {
                        setCurrentItem(currentItem - 1);
                    } else if (event.getY() > getHeight() - step) {
                        setCurrentItem(currentItem + 1);
                    }
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
