// Stand-in for SlideDrawerHelper (not served by Maven Central): animates a panel's height between a minimum,
// medium and maximum height, when the state is set, when its drag view is dragged, or when it is tapped.
package com.huanggang.slidedrawerhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlideDrawerHelper {
    public enum SlideParentHeight { MIN_HEIGHT, MEDIUM_HEIGHT, MAX_HEIGHT }

    public enum SlideState { SLIDE_UP, SLIDE_DOWN }

    private final View parent;
    private final int[] heights;
    private final boolean noMedium;
    private final SlideState mediumClick;
    private final long duration;
    private SlideParentHeight state;
    private SlideDrawerListener listener;
    private float downRawY;
    private int downHeight;

    private SlideDrawerHelper(Builder b) {
        parent = b.parent;
        heights = new int[]{b.min, b.medium, b.max};
        noMedium = b.removeMedium;
        mediumClick = b.mediumClick;
        duration = b.duration;
        state = b.initState;
        setHeight(heights[state.ordinal()]);
        b.drag.setOnTouchListener((v, e) -> drag(e, b.clickSlidable));
    }

    public SlideParentHeight getSlideParentHeightState() {
        return state;
    }

    public void setSlideParentHeightState(SlideParentHeight target) {
        if (noMedium && target == SlideParentHeight.MEDIUM_HEIGHT) target = SlideParentHeight.MIN_HEIGHT;
        state = target;
        int position = target.ordinal();
        float progress = position / 2f;
        ValueAnimator slide = ValueAnimator.ofInt(parent.getHeight(), heights[position]).setDuration(duration);
        slide.addUpdateListener(a -> {
            setHeight((Integer) a.getAnimatedValue());
            if (listener != null) listener.onSlideUpdate(position, progress, a);
        });
        AnimatorSet set = new AnimatorSet();
        Animator attached = listener == null ? null : listener.slideAttachAnim(position, progress, duration);
        if (attached != null) set.playTogether(slide, attached); else set.play(slide);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) listener.onSlideStart(position, progress, animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) listener.onSlideEnd(position, progress, animation);
            }
        });
        set.start();
    }

    public SlideDrawerListener getSlideDrawerListener() {
        return listener;
    }

    public void setSlideDrawerListener(SlideDrawerListener l) {
        listener = l;
        if (l != null) l.init(state);
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams lp = parent.getLayoutParams();
        if (lp == null) return;
        lp.height = height;
        parent.setLayoutParams(lp);
    }

    private boolean drag(MotionEvent e, boolean clickSlidable) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawY = e.getRawY();
                downHeight = parent.getHeight();
                return true;
            case MotionEvent.ACTION_MOVE:
                int h = (int) Math.max(heights[0], Math.min(heights[2], downHeight - (e.getRawY() - downRawY)));
                setHeight(h);
                if (listener != null) listener.onDragUpdate(state.ordinal(), h - downHeight);
                return true;
            case MotionEvent.ACTION_UP:
                float moved = e.getRawY() - downRawY;
                if (Math.abs(moved) < 10) {
                    if (clickSlidable) setSlideParentHeightState(next());
                } else {
                    setSlideParentHeightState(nearest(parent.getHeight()));
                }
                return true;
        }
        return false;
    }

    private SlideParentHeight next() {
        if (state == SlideParentHeight.MAX_HEIGHT) return noMedium ? SlideParentHeight.MIN_HEIGHT : SlideParentHeight.MEDIUM_HEIGHT;
        if (state == SlideParentHeight.MIN_HEIGHT) return noMedium ? SlideParentHeight.MAX_HEIGHT : SlideParentHeight.MEDIUM_HEIGHT;
        return mediumClick == SlideState.SLIDE_UP ? SlideParentHeight.MAX_HEIGHT : SlideParentHeight.MIN_HEIGHT;
    }

    private SlideParentHeight nearest(int height) {
        SlideParentHeight best = SlideParentHeight.MIN_HEIGHT;
        for (SlideParentHeight s : SlideParentHeight.values()) {
            if (noMedium && s == SlideParentHeight.MEDIUM_HEIGHT) continue;
            if (Math.abs(heights[s.ordinal()] - height) < Math.abs(heights[best.ordinal()] - height)) best = s;
        }
        return best;
    }

    public static class Builder {
        private final View parent, drag;
        private SlideParentHeight initState = SlideParentHeight.MIN_HEIGHT;
        private int min, medium, max;
        private boolean removeMedium, clickSlidable = true;
        private SlideState mediumClick = SlideState.SLIDE_UP;
        private long duration = 300;

        public Builder(View slideParentView, View slideDragView) {
            parent = slideParentView;
            drag = slideDragView;
        }

        public Builder initHeightState(SlideParentHeight state) {
            initState = state;
            return this;
        }

        public Builder slideThreshold(int min, int medium, int max) {
            this.min = min;
            this.medium = medium;
            this.max = max;
            return this;
        }

        public Builder removeMediumHeightState(boolean remove) {
            removeMedium = remove;
            return this;
        }

        public Builder mediumClickSlideState(SlideState state) {
            mediumClick = state;
            return this;
        }

        public Builder animDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder clickSlidable(boolean b) {
            clickSlidable = b;
            return this;
        }

        public SlideDrawerHelper build() {
            return new SlideDrawerHelper(this);
        }
    }
}
