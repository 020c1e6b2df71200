/*
 * TextView that draws a progress shade and a percentage label over its normal text. setProcess
 * stores the value and calls postInvalidate, which can be used off the UI thread, to schedule a
 * redraw. onDraw shades the top part of the view, with a smaller shade as progress rises, then
 * centers the text for the value followed by "%".
 */
package com.dalrerel.cloudcoach.im.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class MyProcessView : TextView {

    private var process = 0
    internal var paint: Paint? = null

    fun setProcess(process: Int) {
        this.process = process
        postInvalidate()
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    private fun init(context: Context) {
        paint = Paint()
        paint!!.isAntiAlias = true
        gravity = Gravity.CENTER
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    override fun onPreDraw(): Boolean {
        return super.onPreDraw()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rect = Rect(0, 0, width, height)
        // This expects process in 0..100. For example, 30 gives 0.7, so the top 70% of the height
        // is shaded; 100 shades nothing and 0 shades everything.
        val per = (100 - process) / 100f
        paint?.setColor(Color.parseColor("#90515151"))
        canvas.drawRect(0f, 0f, width.toFloat(), height * per, paint!!)
        var p = Paint()
        p.color = Color.BLACK
        p.textSize = 20f
        p.style = Paint.Style.FILL
        p.textAlign = Paint.Align.CENTER
        var fontMetrics = p.fontMetrics
        var top = fontMetrics.top//基线到字体上边框的距离
        var bottom = fontMetrics.bottom//基线到字体下边框的距离
        // fontMetrics.top is negative and bottom is positive, so this centers the glyph box
        // vertically. For example, top -20 and bottom 6 put the baseline at centerY plus 7.
        var baseLineY = (rect.centerY() - top / 2 - bottom / 2).toInt()//基线中间点的y轴计算公式
        canvas.drawText("$process%", rect.centerX().toFloat(), baseLineY.toFloat(), p)
    }
}
