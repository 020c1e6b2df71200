/*
 * Shows a count in a TextView laid over a target. setTargetView places the badge with the target
 * inside a FrameLayout, and setBadgeCount sets the text and shows or hides the badge. The gravity
 * and margin methods edit the FrameLayout.LayoutParams set in the constructor.
 */
package com.dalrerel.cloudcoach.im.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count badge drawn over a target view; hidden while the count is 0.
 */
public class BadgeView extends TextView {
    private int badgeCount;

    public BadgeView(Context context) {
        super(context);
        // The gravity and margin methods cast to FrameLayout.LayoutParams, so they rely on these
        // params.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }

    /** Puts the badge over target, wrapping target in a FrameLayout unless its parent is one. */
    public void setTargetView(View target) {
        // Detaches from any earlier target first, so the badge has at most one parent.
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (target == null || !(target.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        // The new container takes the target's index and layout params, so the surrounding layout
        // keeps its place for it.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so it is drawn above it.
        container.addView(this);
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int count) {
        badgeCount = count;
        // Counts over 99 read 99+, so 150 shows 99+; a count of 0 or less hides the badge.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public int getBadgeGravity() {
        return ((FrameLayout.LayoutParams) getLayoutParams()).gravity;
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /** Margins in pixels. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(left, top, right, bottom);
        setLayoutParams(params);
    }

    /** A rounded background of the colour, radius in pixels. */
    public void setBackground(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        // Uses the Drawable overload of View.setBackground; this two-int method is a separate
        // overload.
        setBackground(drawable);
    }
}
