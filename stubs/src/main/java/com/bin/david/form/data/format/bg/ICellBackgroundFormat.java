// Stand-in for SmartTable (not served by Maven Central).
package com.bin.david.form.data.format.bg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface ICellBackgroundFormat<T> {
    void drawBackground(Canvas canvas, Rect rect, T t, Paint paint);

    /** The text colour of the cell, or TableConfig.INVALID_COLOR for the style's colour. */
    int getTextColor(T t);
}
