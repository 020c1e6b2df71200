// Stand-in for NCalendar (not served by Maven Central): a month grid (weeks from Sunday) that marks the selected
// day and the days in the point list ("yyyy-MM-dd"), reports the day tapped, and turns the month on a sideways fling.
package com.necer.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.necer.entity.NDate;
import com.necer.listener.OnCalendarChangedListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.joda.time.LocalDate;

public class Miui9Calendar extends FrameLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG), mark = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Set<String> points = new HashSet<>();
    private final GestureDetector gestures;
    private OnCalendarChangedListener listener;
    private LocalDate selected = new LocalDate();

    public Miui9Calendar(Context context) {
        this(context, null);
    }

    public Miui9Calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LocalDate day = dayAt(e.getX(), e.getY());
                if (day != null) select(day, true);
                return day != null;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) <= Math.abs(vy)) return false;
                select(selected.plusMonths(vx < 0 ? 1 : -1).withDayOfMonth(1), false);
                return true;
            }
        });
    }

    /**
     * This stub never folds into a week view, so the listener's onCalendarStateChanged is never
     * called, unlike NCalendar, whose Miui9Calendar switches between month and week and reports it
     * there.
     */
    public void setOnCalendarChangedListener(OnCalendarChangedListener l) {
        listener = l;
    }

    public void setPointList(List<String> pointList) {
        points.clear();
        if (pointList != null) points.addAll(pointList);
        invalidate();
    }

    public void toToday() {
        select(new LocalDate(), false);
    }

    public void jumpDate(String date) {
        select(LocalDate.parse(date), false);
    }

    private void select(LocalDate day, boolean isClick) {
        selected = day;
        invalidate();
        if (listener != null) listener.onCalendarDateChanged(new NDate(day), isClick);
    }

    private LocalDate firstCell() {
        LocalDate first = selected.withDayOfMonth(1);
        return first.minusDays(first.getDayOfWeek() % 7);
    }

    private float rowHeight() {
        return getHeight() / 7f;
    }

    private LocalDate dayAt(float x, float y) {
        int row = (int) (y / rowHeight()) - 1, col = (int) (x / (getWidth() / 7f));
        if (row < 0 || row > 5 || col < 0 || col > 6) return null;
        LocalDate day = firstCell().plusDays(row * 7 + col);
        return day.getMonthOfYear() == selected.getMonthOfYear() ? day : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (7 * 44 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f, rh = rowHeight();
        float baseline = (rh - text.ascent() - text.descent()) / 2;
        text.setColor(0xFF999999);
        for (int c = 0; c < 7; c++) canvas.drawText(WEEK[c], cw * c + cw / 2, baseline, text);
        LocalDate day = firstCell();
        for (int i = 0; i < 42; i++, day = day.plusDays(1)) {
            float cx = cw * (i % 7) + cw / 2, top = rh * (i / 7 + 1);
            boolean inMonth = day.getMonthOfYear() == selected.getMonthOfYear();
            if (day.equals(selected)) {
                mark.setColor(0xFF06A65E);
                canvas.drawCircle(cx, top + rh / 2, Math.min(cw, rh) * 0.4f, mark);
            }
            text.setColor(day.equals(selected) ? 0xFFFFFFFF : inMonth ? 0xFF333333 : 0xFFCCCCCC);
            canvas.drawText(String.valueOf(day.getDayOfMonth()), cx, top + baseline, text);
            if (inMonth && points.contains(day.toString())) {
                mark.setColor(0xFFFF6A00);
                canvas.drawCircle(cx, top + rh * 0.85f, rh * 0.06f, mark);
            }
        }
    }
}
