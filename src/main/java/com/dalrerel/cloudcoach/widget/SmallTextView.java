/*
 * Text view fixed at 34 px for a 1920-px-high screen, whatever size attributes the layout gives; a
 * 1280-px-high display gets 22 px.
 */
package com.dalrerel.cloudcoach.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 较小的字体大小
 * 
 */
public class SmallTextView extends ScaleTextView{

    public SmallTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getFontSize(int baseFontSize) {
        baseScreenHeight = 1920;
        return super.getFontSize(34);
    }
}
