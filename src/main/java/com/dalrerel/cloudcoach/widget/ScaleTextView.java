/*
 * Sizes its text in pixels in proportion to the display height, using a base size and a base
 * screen height from the ScaleTextView attributes, and can apply fake bold. Every attribute is
 * read before the array is recycled, because a recycled TypedArray must not be used.
 */
package com.dalrerel.cloudcoach.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

import com.dalrerel.cloudcoach.R;

public class ScaleTextView extends AppCompatTextView {

    protected int baseScreenHeight = 720;

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        TypedArray atrs = context.obtainStyledAttributes(attrs, R.styleable.ScaleTextView);
        // 索引 2: 字体大小, 0: 基准屏幕高度, 1: 是否粗体
        int fontSize = atrs.getInteger(2, 25);
        baseScreenHeight = atrs.getInteger(0, 720);
        // This dispatches to subclass overrides, which may replace baseScreenHeight and the size.
        // With the defaults, text is 25 px on a 720-px-high display and 50 px on a 1440-px-high
        // one.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontSize(fontSize));
        boolean isBold = atrs.getBoolean(1, false);
        atrs.recycle();
        this.getPaint().setFakeBoldText(isBold);
    }

    protected int getFontSize(int baseFontSize) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return (int) ((float) baseFontSize * dm.heightPixels / baseScreenHeight);
    }
}
