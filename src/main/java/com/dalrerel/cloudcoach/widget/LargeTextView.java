/*
 * Text view that ignores the size attributes and scales 53 px against a 1920-px-high screen,
 * giving 35 px at 1280 px high.
 */
package com.dalrerel.cloudcoach.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 较大的字体大小
 * 
 */
public class LargeTextView extends ScaleTextView{

    public LargeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getFontSize(int baseFontSize) {
        baseScreenHeight = 1920;
        return super.getFontSize(53);
    }

}
