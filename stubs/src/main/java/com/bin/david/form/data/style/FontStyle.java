// Stand-in for SmartTable (not served by Maven Central).
package com.bin.david.form.data.style;

import android.content.Context;

/**
 * Has no setters or paint filling, which SmartTable's FontStyle provides.
 */
public class FontStyle {
    private int textSize = 36;
    private int textColor = 0xFF666666;

    public FontStyle() {
    }

    public FontStyle(int textSize, int textColor) {
        this.textSize = textSize;
        this.textColor = textColor;
    }

    public FontStyle(Context context, int sp, int textColor) {
        this((int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f), textColor);
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }
}
