// Stand-in for SmartTable (not served by Maven Central).
package com.bin.david.form.data.format.sequence;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import com.bin.david.form.core.TableConfig;

/** Labels row n with n, centred in its cell with the table's paint. */
public class NumberSequenceFormat implements ISequenceFormat {
    @Override
    public String format(Integer position) {
        return String.valueOf(position);
    }

    @Override
    public void draw(Canvas canvas, int sequence, Rect rect, TableConfig config) {
        Paint paint = config.getPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = format(sequence);
        canvas.drawText(text == null ? "" : text, rect.centerX(), rect.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
