// Stand-in for CBRatingBar (not served by Maven Central): five stars filled by progress 0..10 (two per star), set by touch.
package com.cb.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CBRatingBar extends View {
    private static final int STARS = 5;
    private static final float MAX = 10f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float progress;
    private boolean canTouch = true;
    private OnStarTouchListener listener;

    public CBRatingBar(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet goes only to View; the star count, star size and colours stay fixed,
     * whereas CBRatingBar reads them from its XML attributes.
     */
    public CBRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getStarProgress() {
        return progress;
    }

    public void setStarProgress(float progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public CBRatingBar setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
        return this;
    }

    public CBRatingBar setOnStarTouchListener(OnStarTouchListener l) {
        listener = l;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch || getWidth() == 0) return false;
        float touched = Math.round(Math.max(0, Math.min(1, event.getX() / getWidth())) * MAX);
        setStarProgress(touched);
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) listener.onStarTouch(progress);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STARS, r = Math.min(cell, getHeight()) / 2f;
        float filledX = getWidth() * progress / MAX;
        for (int i = 0; i < STARS; i++) {
            star.reset();
            float cx = cell * i + cell / 2, cy = getHeight() / 2f;
            for (int k = 0; k < 10; k++) {
                double a = Math.PI / 5 * k - Math.PI / 2;
                float rr = k % 2 == 0 ? r : r * 0.45f;
                float x = cx + (float) Math.cos(a) * rr, y = cy + (float) Math.sin(a) * rr;
                if (k == 0) star.moveTo(x, y); else star.lineTo(x, y);
            }
            star.close();
            paint.setColor(0xFFDDDDDD);
            canvas.drawPath(star, paint);
            canvas.save();
            canvas.clipRect(0, 0, filledX, getHeight());
            paint.setColor(0xFFFFB400);
            canvas.drawPath(star, paint);
            canvas.restore();
        }
    }

    public interface OnStarTouchListener {
        void onStarTouch(float touchCount);
    }
}
