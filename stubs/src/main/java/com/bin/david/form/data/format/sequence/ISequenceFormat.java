// Stand-in for SmartTable (not served by Maven Central).
package com.bin.david.form.data.format.sequence;

import android.graphics.Canvas;
import android.graphics.Rect;
import com.bin.david.form.core.TableConfig;

public interface ISequenceFormat {
    String format(Integer position);

    void draw(Canvas canvas, int sequence, Rect rect, TableConfig config);
}
