// Stand-in for AudioWaveView (not served by Maven Central): draws the recorder's amplitude list as vertical lines,
// newest at the right, redrawn while running.
package com.shuyu.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import java.util.ArrayList;

public class AudioWaveView extends View {
    private final ArrayList<Short> recList = new ArrayList<>();
    private Paint linePaint = new Paint();
    private int offset = 1;
    private boolean running, pause;

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFFFFFFF);
    }

    public ArrayList<Short> getRecList() {
        return recList;
    }

    public void startView() {
        running = true;
        pause = false;
        postInvalidateOnAnimation();
    }

    public void stopView() {
        running = false;
        synchronized (recList) {
            recList.clear();
        }
        invalidate();
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public void setLinePaint(Paint paint) {
        linePaint = paint;
    }

    public void setOffset(int offset) {
        this.offset = Math.max(1, offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        synchronized (recList) {
            int n = recList.size();
            for (int i = 0; i < n; i++) {
                float x = getWidth() - (n - i) * offset;
                if (x < 0) continue;
                float h = Math.max(1f, mid * recList.get(i) / Short.MAX_VALUE);
                canvas.drawLine(x, mid - h, x, mid + h, linePaint);
            }
        }
        if (running) postInvalidateOnAnimation();
    }
}
