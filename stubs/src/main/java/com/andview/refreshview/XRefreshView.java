// Stand-in for XRefreshView (not served by Maven Central): a vertical layout around a list that reports a pull
// down at the top as a refresh and a pull up at the bottom as a load-more, and can show an empty view instead.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Unlike the library, no header or footer view is drawn; a pull only shifts the content by half
 * the finger's travel and reports progress to onHeaderMove.
 */
public class XRefreshView extends LinearLayout {
    private final int touchSlop;
    private final int trigger;
    private boolean pullRefresh = true, pullLoad, autoLoadMore = true, refreshing, loading;
    private View emptyView, content;
    private XRefreshViewListener listener;
    private float downY;
    private int dragging; // 1 pulling down, -1 pulling up

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setAutoLoadMore(boolean b) {
        autoLoadMore = b;
    }

    public void setEmptyView(View view) {
        if (emptyView != null) removeView(emptyView);
        emptyView = view;
        if (view == null) return;
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEmptyView(int layoutId) {
        setEmptyView(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
    }

    public void enableEmptyView(boolean enable) {
        if (emptyView == null) return;
        emptyView.setVisibility(enable ? VISIBLE : GONE);
        View c = content();
        if (c != null) c.setVisibility(enable ? GONE : VISIBLE);
    }

    public void startRefresh() {
        if (refreshing) return;
        refreshing = true;
        if (listener != null) {
            listener.onRefresh();
            listener.onRefresh(false);
        }
    }

    /**
     * The success flag is ignored; the library shows it in the header, while here the content only
     * slides back.
     */
    public void stopRefresh(boolean success) {
        refreshing = false;
        settle();
    }

    public void stopLoadMore() {
        loading = false;
        settle();
    }

    public void setXRefreshViewListener(XRefreshViewListener l) {
        listener = l;
    }

    private View content() {
        if (content == null) {
            for (int i = 0; i < getChildCount(); i++) if (getChildAt(i) != emptyView) return content = getChildAt(i);
        }
        return content;
    }

    private void settle() {
        View c = content();
        if (c != null) c.animate().translationY(0).setDuration(150).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View c = content();
        if (c == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && pullRefresh && !refreshing && !c.canScrollVertically(-1)) dragging = 1;
            else if (dy < -touchSlop && pullLoad && !loading && !c.canScrollVertically(1)) dragging = -1;
        }
        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View c = content();
        if (dragging == 0 || c == null) return super.onTouchEvent(ev);
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float pulled = dragging > 0 ? Math.max(0, dy) : Math.min(0, dy);
                c.setTranslationY(pulled / 2);
                if (listener != null && dragging > 0) listener.onHeaderMove(Math.min(1.0, pulled / 2 / trigger), (int) (pulled / 2));
                // Unlike the library, which loads more as soon as the list scrolls to its end,
                // auto load-more here still needs a pull up past the touch slop at the bottom.
                if (autoLoadMore && dragging < 0 && -pulled > touchSlop) finishDrag(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishDrag(Math.abs(dy) / 2 >= trigger || dragging < 0 && autoLoadMore);
                return true;
        }
        return true;
    }

    private void finishDrag(boolean fire) {
        int direction = dragging;
        dragging = 0;
        if (listener != null) listener.onRelease(direction);
        if (fire && direction > 0) {
            refreshing = true;
            if (listener != null) {
                listener.onRefresh();
                listener.onRefresh(true);
            }
        } else if (fire && direction < 0) {
            loading = true;
            if (listener != null) listener.onLoadMore(false);
        }
        if (!refreshing) settle();
    }

    public interface XRefreshViewListener {
        void onRefresh();

        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);

        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }
}
