// Stand-in for SmartTable (not served by Maven Central).
package com.bin.david.form.data.format.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws only Y-sequence lines; SmartTable's version also draws content and title grids.
 */
public class BaseGridFormat implements IGridFormat {
    protected boolean isShowYSequenceHorizontalLine(int row) {
        return true;
    }

    protected boolean isShowYSequenceVerticalLine(int row) {
        return true;
    }

    @Override
    public void drawYSequenceGrid(Canvas canvas, int row, Rect rect, Paint paint) {
        if (isShowYSequenceHorizontalLine(row)) canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        if (isShowYSequenceVerticalLine(row)) canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
    }
}
