package com.dalrerel.cloudcoach.member.widget.timelineview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A timeline marker: a dot in the middle with a line above and/or below it, chosen by
 * initLine(LineType.*): BEGIN draws only the lower line, END only the upper, ONLYONE neither.
 */
class TimelineView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var lineType = LineType.NORMAL
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#24b673")
        strokeWidth = 2 * resources.displayMetrics.density
    }

    fun initLine(lineType: Int) {
        this.lineType = lineType
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        if (lineType == LineType.NORMAL || lineType == LineType.END) canvas.drawLine(cx, 0f, cx, cy, paint)
        if (lineType == LineType.NORMAL || lineType == LineType.BEGIN) canvas.drawLine(cx, cy, cx, height.toFloat(), paint)
        canvas.drawCircle(cx, cy, minOf(width, height) / 4f, paint)
    }
}
