/*
 * Draws a single string centred in the view, with a red circle of fixed radius behind it when
 * checked, under whatever the AppCompat text view renders itself. setValue stores the string and
 * requests a redraw. onLayout caches the view size that setTextLocation uses to work out the
 * horizontal centre and the baseline. onDraw creates its Paint lazily, then draws the circle and
 * the text.
 */
package com.dalrerel.cloudcoach.visit.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DayTextView extends AppCompatTextView {
    /**
     * These are bit flags combined with OR; TEXT_ALIGN_CENTER is zero, so adding it to a mask
     * changes nothing.
     */
    public static final int TEXT_ALIGN_LEFT = 0x00000001;
    public static final int TEXT_ALIGN_CENTER = 0x00000000;
    public static final int TEXT_ALIGN_RIGHT = 0x00000010;
    public static final int TEXT_ALIGN_TOP = 0x00010000;
    public static final int TEXT_ALIGN_CENTER_VERTICAL = 0x00000100;
    public static final int TEXT_ALIGN_BOTTOM = 0x00100000;
    public static final int TEXT_ALIGN_CENTER_HORIZONTAL = 0x00001000;
    private String value;
    private int textAlign;

    private float textCenterX;
    private float textBaselineY;
    private int viewWidth;
    private int viewHeight;
    private Paint.FontMetrics fm;
    private Paint paint;

    boolean isChecked = false;

    public DayTextView(Context context) {
        super(context);

    }

    public DayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setValue(String value) {
        this.value = value;
        this.postInvalidate();
    }

    /**
     * This does not invalidate the view, so the new state shows only on the next draw.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no value nothing is drawn, not even the base TextView content.
        if(TextUtils.isEmpty(value)){
            return;
        }
        // The Paint is created once and reused for every draw; its colour is set again on each
        // pass.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true); //设置画笔为抗锯齿
            paint.setTextAlign(Paint.Align.CENTER);
        }

        if (isChecked) {
            //选中，文字白色，背景红色
            paint.setColor(Color.RED);
            // The radius is a fixed 30 pixels whatever the view size; setTextLocation replaces the
            // red with white or black before the text is drawn.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 30, paint);
        }

        // This overwrites the alignment on every draw, so only the centred case in setTextLocation
        // is ever reached.
        textAlign = TEXT_ALIGN_CENTER_HORIZONTAL | TEXT_ALIGN_CENTER_VERTICAL;
        setTextLocation(value);
        canvas.drawText(value, textCenterX, textBaselineY, paint);
        // This runs after the custom drawing, so any text set through setText is painted above the
        // circle and the value.
        super.onDraw(canvas);
    }

    /**
     * 设置文本的显示位置
     */
    private void setTextLocation(String text) {

        if (textAlign == 0) textAlign = TEXT_ALIGN_CENTER_HORIZONTAL | TEXT_ALIGN_CENTER_VERTICAL;

        if(!isChecked) paint.setColor(Color.BLACK);
        else paint.setColor(Color.WHITE);

        paint.setTextSize(getTextSize());

        fm = paint.getFontMetrics();
        float textWidth = paint.measureText(text);
        // viewHeight / 2 uses integer division. For example, with height 101, ascent -28 and
        // descent 7, the result is 50 - 7 + 17.5 = 60.5, which puts the text's vertical middle at
        // the view's centre.
        float baseline = viewHeight / 2 - fm.descent + (fm.descent - fm.ascent) / 2;

        switch (textAlign) {
            case TEXT_ALIGN_LEFT|TEXT_ALIGN_TOP://左上
                textCenterX = textWidth / 2;
                textBaselineY = -fm.ascent;
                break;
            case TEXT_ALIGN_CENTER_HORIZONTAL|TEXT_ALIGN_TOP://上
                textCenterX = viewWidth / 2;
                textBaselineY = -fm.ascent;
                break;
            case TEXT_ALIGN_RIGHT|TEXT_ALIGN_TOP://右上
                textCenterX = viewWidth - textWidth / 2;
                textBaselineY = -fm.ascent;
                break;
            case TEXT_ALIGN_LEFT|TEXT_ALIGN_CENTER_VERTICAL://左中
                textCenterX = textWidth / 2;
                textBaselineY = baseline;
                break;
            // CENTER is zero, so this label equals CENTER_HORIZONTAL | CENTER_VERTICAL, which is
            // 0x1100.
            case TEXT_ALIGN_CENTER|TEXT_ALIGN_CENTER_VERTICAL|TEXT_ALIGN_CENTER_HORIZONTAL://中
                textCenterX = viewWidth / 2f;
                textBaselineY = baseline;
                break;
            case TEXT_ALIGN_RIGHT|TEXT_ALIGN_CENTER_VERTICAL://右中
                textCenterX = viewWidth - textWidth / 2;
                textBaselineY = baseline;
                break;
            case TEXT_ALIGN_LEFT|TEXT_ALIGN_BOTTOM://左下
                textCenterX = textWidth / 2;
                textBaselineY = viewHeight - fm.bottom;
                break;
            case TEXT_ALIGN_CENTER_HORIZONTAL|TEXT_ALIGN_BOTTOM://下
                textCenterX = viewWidth / 2;
                textBaselineY = viewHeight - fm.bottom;
                break;
            case TEXT_ALIGN_RIGHT|TEXT_ALIGN_BOTTOM://右下
                textCenterX = viewWidth - textWidth / 2;
                textBaselineY = viewHeight - fm.bottom;
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The size is cached here for setTextLocation; before the first layout both values are
        // zero.
        viewWidth = getWidth();
        viewHeight = getHeight();
        super.onLayout(changed, left, top, right, bottom);
    }

}
