/*
 * Edit text whose size is set once, at construction, to 43 px scaled by display height against a
 * 1920-px base; the sizing is skipped in the layout editor.
 */
package com.dalrerel.cloudcoach.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 普通的字体大小EditText
 */
public class NormalEditText extends AppCompatEditText {
    protected int baseScreenHeight = 1920;
    
    public NormalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontSize(43));
    }

    /**
     * The cast rounds toward zero, so 43 on a 1280-px-high display gives 28. A subclass override
     * of this method is the one the constructor calls.
     */
    protected int getFontSize(int baseFontSize) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        return (int) ((float) baseFontSize * dm.heightPixels / baseScreenHeight);
    }
}
