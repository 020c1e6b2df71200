/*
 * Text view fixed at 23 px for a 1920-px-high screen, ignoring the passed size and the size
 * attributes; a 1280-px-high display gives 15 px.
 */
package com.dalrerel.cloudcoach.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 较小的字体大小
 * 
 */
public class MoreSmallTextView extends ScaleTextView{

    public MoreSmallTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    @Override
    protected int getFontSize(int baseFontSize) {
        
        baseScreenHeight = 1920;
        return super.getFontSize(23);
    }

}
