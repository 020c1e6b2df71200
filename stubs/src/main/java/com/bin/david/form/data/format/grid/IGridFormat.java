// Stand-in for SmartTable (not served by Maven Central).
package com.bin.david.form.data.format.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface IGridFormat {
    /** Draws the grid lines of one row's Y-sequence cell. */
    void drawYSequenceGrid(Canvas canvas, int row, Rect rect, Paint paint);
}
