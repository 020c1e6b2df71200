// Stand-in for SmartTable (not served by Maven Central).
package com.bin.david.form.data.format.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Draws the cell as the image getResourceID gives, imageWidth x imageHeight, centred; no image for 0. */
public abstract class ImageResDrawFormat<T> {
    private final int imageWidth, imageHeight;

    public ImageResDrawFormat(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    protected abstract Context getContext();

    protected abstract int getResourceID(T t, String value, int position);

    public int measureWidth() {
        return imageWidth;
    }

    public int measureHeight() {
        return imageHeight;
    }

    public void draw(Canvas canvas, Rect rect, T t, String value, int position) {
        int res = getResourceID(t, value, position);
        if (res == 0) return;
        Drawable d = getContext().getResources().getDrawable(res, null);
        int l = rect.centerX() - imageWidth / 2, tp = rect.centerY() - imageHeight / 2;
        d.setBounds(l, tp, l + imageWidth, tp + imageHeight);
        d.draw(canvas);
    }
}
