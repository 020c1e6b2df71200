/*
 * Checks the window on each global layout and tells the listener whether the soft keyboard is up
 * and how tall the covered area is. It reports only when that state flips.
 */
package com.dalrerel.cloudcoach.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A root layout that tells its listener when the soft keyboard opens or closes, and its height.
 */
public class KeyboardLayout extends FrameLayout {
    public interface KeyboardListener {
        void change(boolean show, int height);
    }

    private KeyboardListener listener;
    private boolean shown;

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            getWindowVisibleDisplayFrame(visible);
            int screen = getRootView().getHeight();
            // The covered height is the root height minus the visible frame's bottom, and more
            // than a quarter of the root counts as a keyboard. With a 2000 px root and bottom
            // 1200, 800 > 500 is reported as shown with 800. A bottom of 1950 leaves 50, reported
            // as hidden with height 0.
            int height = screen - visible.bottom;
            boolean show = height > screen / 4;
            if (show != shown) {
                shown = show;
                if (listener != null) listener.change(show, show ? height : 0);
            }
        });
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }
}
