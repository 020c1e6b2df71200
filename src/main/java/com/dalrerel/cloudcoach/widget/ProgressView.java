/*
 * Paints a full-width track, then a fill from the left whose width is currentCount's share of
 * maxCount.
 */
package com.dalrerel.cloudcoach.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar filled to currentCount out of maxCount.
 */
public class ProgressView extends View {
    private float maxCount = 100f;
    private float currentCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(float currentCount) {
        // The value is clamped into 0..maxCount as maxCount stands at the time of the call, so 150
        // with a max of 100 is stored as 100.
        this.currentCount = Math.max(0f, Math.min(currentCount, maxCount));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.parseColor("#3A8EF6"));
        // Width 300, current 25 and max 100 give a fill 75 px wide. A max of 0 or less draws no
        // fill instead of dividing by it.
        float right = maxCount > 0 ? getWidth() * currentCount / maxCount : 0;
        canvas.drawRect(0, 0, right, getHeight(), paint);
    }
}
