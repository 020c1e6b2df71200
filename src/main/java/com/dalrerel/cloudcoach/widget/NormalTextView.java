/*
 * Text view fixed at 43 px for a 1920-px-high screen, overriding the font-size and base-height
 * attributes; a 1080-px-high display gets 24 px.
 */
package com.dalrerel.cloudcoach.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 普通的字体大小
 * 
 */
public class NormalTextView extends ScaleTextView{

    public NormalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getFontSize(int baseFontSize) {
        baseScreenHeight = 1920;
        return super.getFontSize(43);
    }
}
