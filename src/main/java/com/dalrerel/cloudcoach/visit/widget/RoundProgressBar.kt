/*
 * Draws a circular progress indicator: a full ring in cricleColor, an optional centered caption,
 * and an arc or pie wedge in cricleProgressColor covering progress/max of the circle, starting at
 * the 3 o'clock position. Colors, sizes, max, caption visibility and style are read from the
 * RoundProgressBar styleable attributes by index in init. Setting progress clamps it to max and
 * posts a redraw, so it may be called from any thread. setCaption and the color and size
 * properties do not redraw by themselves. The ring's size and position come from the width alone,
 * while the height only affects where the caption is vertically centered.
 */
package com.dalrerel.cloudcoach.visit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.dalrerel.cloudcoach.R

class RoundProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    //画笔
    private val paint: Paint = Paint()

    //圆环颜色
    var cricleColor = 0

    //圆环进度颜色
    var cricleProgressColor = 0

    //中间进度百分比的字符串颜色
    var textColor = 0

    //中间进度百分比的字符串字体
    var textSize = 0f

    //中间文字
    private var caption: String? = null

    //圆环的宽度
    var roundWidth = 0f

    //最大进度
    @get:Synchronized
    var max = 0f

    //当前进度
    @get:Synchronized
    @set:Synchronized
    var progress = 0f
        set(progress) {
            // Negative values throw; values above max are clamped, e.g. with max 100 setting 130
            // stores 100.
            if (progress < 0) {
                throw IllegalArgumentException("progress not less than 0")
            }
            var progress = progress
            if (progress > max) {
                progress = max.toFloat()
            }
            if (progress <= max) {
                field = progress
                // postInvalidate schedules onDraw on the UI thread, which lets progress be updated
                // from worker threads.
                postInvalidate()
            }
        }

    /**
     * 是否显示中间的进度
     */
    private val textIsDisplayable: Boolean

    /**
     * 进度的风格，实心或者空心
     */
    private val style: Int

    /**
     * Does not invalidate; the new caption appears on the next draw, such as after the next
     * progress update.
     */
    fun setCaption(caption: String) {
        this.caption = caption
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        /**
         * 画最外层的大圆环
         */
        val centre = width / 2 //获取圆心的x坐标
        // Half the stroke width is subtracted so the stroke stays inside the view; e.g. width 200
        // and roundWidth 10 give centre 100 and radius 95, with the outer edge at 100.
        val radius = (centre - roundWidth / 2).toInt() //圆环的半径
        paint.color = cricleColor //设置圆环的颜色
        paint.style = Paint.Style.STROKE //设置空心
        paint.strokeWidth = roundWidth //设置圆环的宽度
        paint.isAntiAlias = true //消除锯齿
        canvas.drawCircle(centre.toFloat(), centre.toFloat(), radius.toFloat(), paint) //画出圆环
        Log.e("log", "" + centre)

        /**
         * 画中间文字
         */
        paint.strokeWidth = 0f
        paint.color = textColor
        paint.textSize = textSize
        paint.typeface = Typeface.DEFAULT_BOLD //设置字体
        val bounds = Rect(0, 0, (width), (height))
        val fontMetricsInt = paint.fontMetricsInt

        //计算baseline位置，实现文字的垂直居中
        val baseline = (bounds.bottom + bounds.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2
        paint.textAlign = Paint.Align.CENTER //文字水平居中
        if (textIsDisplayable && !TextUtils.isEmpty(caption)) {
            canvas.drawText(caption!!, bounds.centerX().toFloat(), baseline.toFloat(), paint) //画出中间文字
        }


        /**
         * 画圆弧，画圆环的进度
         */

        //设置进度是实心还是空心
        paint.strokeWidth = roundWidth //设置圆环的宽度

        paint.color = cricleProgressColor  //设置进度的颜色
        // Uses the same square as the ring, so the progress arc lies exactly over it.
        val oval = RectF(
            (centre - radius).toFloat(),
            (centre - radius).toFloat(),
            (centre + radius).toFloat(),
            (centre + radius).toFloat()
        ) //用于定义的圆弧的形状和大小的界限
        // A style value other than STROKE or FILL draws no progress at all.
        when (style) {
            STROKE -> {
                paint.style = Paint.Style.STROKE
                // The sweep angle is proportional to progress; e.g. 25 of 100 sweeps 90 degrees
                // clockwise.
                canvas.drawArc(oval, 0f, 360 * progress / max, false, paint) //根据进度画圆弧
            }
            FILL -> {
                paint.style = Paint.Style.FILL_AND_STROKE
                // useCenter true draws a filled wedge through the center; nothing is drawn at zero
                // progress.
                if (progress != 0f) canvas.drawArc(oval, 0f, 360 * progress / max, true, paint) //根据进度画圆弧
            }
        }
    }

    @Synchronized
    fun setMax(max: Int) {
        // Negative values throw; the Int is stored as a float for the sweep calculation.
        require(max >= 0) { "max not less than 0" }
        this.max = max.toFloat()
    }

    companion object {
        /**
         * These match the style attribute read at index 4 in init.
         */
        val STROKE = 0
        val FILL = 1
    }

    /**
     * 构造函数
     * 引用自定义属性
     */
    init {
        //获取自定义属性和默认值（按 R.styleable.RoundProgressBar 中的下标读取）
        val mTypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar)
        // Indices refer to positions in R.styleable.RoundProgressBar; the defaults are a red ring,
        // green progress and text, text size 15, width 5, max 100, caption shown and stroke style.
        cricleColor = mTypedArray.getColor(1, Color.RED)
        cricleProgressColor =
            mTypedArray.getColor(2, Color.GREEN)
        textColor = mTypedArray.getColor(5, Color.GREEN)
        textSize = mTypedArray.getDimension(7, 15f)
        roundWidth = mTypedArray.getDimension(3, 5f)
        max = mTypedArray.getInteger(0, 100).toFloat()
        textIsDisplayable =
            mTypedArray.getBoolean(6, true)
        style = mTypedArray.getInt(4, 0)
        // The TypedArray is recycled once every attribute has been copied into fields.
        mTypedArray.recycle()
    }
}
