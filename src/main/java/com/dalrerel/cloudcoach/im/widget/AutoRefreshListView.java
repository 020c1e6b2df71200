package com.dalrerel.cloudcoach.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks for more rows when the user scrolls to its start or its end (as its mode allows).
 */
public class AutoRefreshListView extends ListView {
    public enum Mode { START, END, BOTH }

    public interface OnRefreshListener {
        void onRefreshFromStart();

        void onRefreshFromEnd();
    }

    private Mode mode = Mode.START;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;

    public AutoRefreshListView(Context context) {
        this(context, null);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE || refreshing || onRefreshListener == null || getChildCount() == 0) return;
                if (mode != Mode.END && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop()) {
                    onRefreshListener.onRefreshFromStart();
                } else if (mode != Mode.START && getLastVisiblePosition() == getCount() - 1) {
                    onRefreshListener.onRefreshFromEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** A page is being loaded at the given end; no other load starts until it completes. */
    public void onRefreshStart(Mode mode) {
        refreshing = true;
    }

    /** The page load ended (count rows of pageSize came). */
    public void onRefreshComplete(int count, int pageSize, boolean scrollToEnd) {
        refreshing = false;
        if (scrollToEnd && getAdapter() != null) setSelection(getAdapter().getCount() - 1);
    }
}
