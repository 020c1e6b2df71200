/*
 * Draws a horizontal bar chart inside a text view: the titles of the dataList items label rows
 * down a left axis, areaList strings label equal-width columns along a bottom axis, and each item
 * gets a coloured bar whose length is its value in column widths. setData stores a BarData and
 * schedules a redraw. onDraw first measures the widest title and the text line height into fields
 * that every drawing helper reads, so those measurements must run before the helpers. Bars are
 * drawn row by row and their rectangles collected in valueRect, and a second pass joins the right
 * ends of consecutive bars with dots and lines.
 */
package com.example.liyan.myapplication

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.dalrerel.cloudcoach.R
import java.io.Serializable

class IndexBar : AppCompatTextView {


    constructor(context: Context) : super(context) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    companion object {
        /**
         * RADIUS is the radius of the dot at each bar end; SPACE is the padding in pixels used
         * around axes, ticks and labels.
         */
        const val RADIUS = 8F
        const val SPACE = 5F
    }

    /**
     * 柱状高度
     */
    private var barHeight = 0

    /**
     * 数据
     */
    private var data: BarData? = null

    /**
     * 最大文本高度（行）
     */
    private var textMaxHeight = 0F

    /**
     * 最大文本长度（列）
     */
    private var textMaxWidth = 0F

    /**
     * Bar colours, taken in order one per row and starting over after the fifth.
     */
    private var colorArray = intArrayOf(
        Color.parseColor("#b6a2dd"),
        Color.parseColor("#feb980"),
        Color.parseColor("#bed666"),
        Color.parseColor("#e9aae9"),
        Color.parseColor("#2fc7c9")
    )

    private val linePaint by lazy {
        Paint().apply {
            color = Color.parseColor("#43be5f")
            isAntiAlias = true
            strokeWidth = 5F
        }
    }

    private val barPaint by lazy {
        Paint().apply {
            color = Color.parseColor("#fe8057")
            isAntiAlias = true
            strokeWidth = 3F
        }
    }

    private val textPaint by lazy {
        Paint().apply {
            color = Color.BLACK
            textSize = context.resources.getDimension(R.dimen.text_size_small)
            isAntiAlias = true
            strokeWidth = 1F
            style = Paint.Style.FILL
        }
    }

    private val xyPaint by lazy {
        Paint().apply {
            color = Color.parseColor("#A0A0A0")
            textSize = context.resources.getDimension(R.dimen.text_size_small)
            isAntiAlias = true
            strokeWidth = 1F
            style = Paint.Style.FILL
        }
    }


    /**
     * Rectangles of the bars drawn in the current pass, in row order; drawValue clears and refills
     * it, so the connecting line only joins bars of this frame.
     */
    private var valueRect = ArrayList<Rect>()

    override fun onDraw(canvas: Canvas?) {
        if (this.isInEditMode) {
            return
        }
        // Both measurements are kept in fields because the axis lines below and all three draw
        // helpers position everything from them.
        textMaxWidth = getTextWidth()
        textMaxHeight = getTextHeight()
        // The vertical axis runs down the right edge of the title column; the horizontal axis sits
        // one text line plus SPACE above the bottom and stops 2*SPACE short of the right edge.
        canvas?.drawLine(
            textMaxWidth, SPACE,
            textMaxWidth, height.toFloat() - textMaxHeight, xyPaint
        )
        canvas?.drawLine(
            textMaxWidth - SPACE,
            height.toFloat() - SPACE - textMaxHeight, width.toFloat() - SPACE * 2,
            height.toFloat() - SPACE - textMaxHeight, xyPaint
        )
        drawYTitle(canvas)
        drawXTitle(canvas)
        drawValue(canvas)
    }

    /**
     * 文本高度
     */
    private fun getTextHeight(): Float {
        val fontMetrics = textPaint.fontMetrics
        val top = fontMetrics.top
        val bottom = fontMetrics.bottom
        // Full line height from font top to bottom plus SPACE as padding; this is the strip
        // reserved for the column labels.
        return bottom - top + SPACE
    }

    /**
     * 文本宽度
     */
    private fun getTextWidth(): Float {
        // Widest title plus SPACE; with no data or no titles the title column is only SPACE wide.
        var tempWidth = 0F
        data?.dataList?.forEach {
            val measureText = textPaint.measureText(it.title ?: "")
            if (measureText > tempWidth) {
                tempWidth = measureText
            }
        }
        return tempWidth + SPACE
    }

    /**
     * 渲染y轴
     */
    private fun drawYTitle(canvas: Canvas?) {
        // Same value as getItemHeight: the usable height split evenly among the rows, so with
        // height 330, SPACE 5 and a 20 px text line, four rows are each (330 - 10 - 20) / 4 = 75
        // px.
        val height = (height - SPACE * 2 - textMaxHeight) / getYSize()
        var top = SPACE
        textPaint.textAlign = Paint.Align.LEFT
        data?.dataList?.forEach {
            // Only the vertical centre of this rectangle is used, to place the baseline.
            val rect = Rect(0, top.toInt(), height.toInt(), top.toInt() + height.toInt())
            val fontMetrics = textPaint.fontMetrics
            val top1 = fontMetrics.top
            val bottom1 = fontMetrics.bottom
            // fontMetrics top is negative and bottom positive, so subtracting their average from
            // the centre puts the text's vertical middle on the row's middle.
            val baseLineY = rect.centerY() - top1 / 2 - bottom1 / 2
            // Offset that centres the title horizontally within the title column.
            val fTextLength = (textMaxWidth - textPaint.measureText(it.title ?: "")) / 2
            canvas?.drawText(it.title ?: "", fTextLength, baseLineY, textPaint)
            top += height
        }
        top = SPACE
        // Second pass draws a short tick on the vertical axis at the top edge of each row.
        data?.dataList?.forEach {
            canvas?.drawLine(textMaxWidth - SPACE, top, textMaxWidth, top, xyPaint)
            top += height
        }
    }

    /**
     * 渲染x轴
     */
    private fun drawXTitle(canvas: Canvas?) {
        // Labels start one SPACE right of the axis; each is centred in its column width and then
        // shifted back by SPACE.
        var left = textMaxWidth + SPACE
        val width = getItemWidth()
        textPaint.textAlign = Paint.Align.LEFT
        data?.areaList?.forEach {
            val rect = Rect(
                left.toInt(), height - textMaxHeight.toInt(),
                (left + width + SPACE).toInt(), height - SPACE.toInt()
            )
            val fontMetrics = textPaint.fontMetrics
            val top1 = fontMetrics.top
            val bottom1 = fontMetrics.bottom
            val baseLineY = rect.centerY() - top1 / 2 - bottom1 / 2
            val fTextLength = (width - textPaint.measureText(it)) / 2
            canvas?.drawText(it, left - SPACE + fTextLength, baseLineY, textPaint)
            left += width
        }
        // Ticks mark column edges from the axis onward; the extra tick after the loop closes the
        // last column, so n labels get n+1 ticks.
        left = textMaxWidth
        data?.areaList?.forEach {
            canvas?.drawLine(
                left, height - textMaxHeight - SPACE, left,
                height.toFloat() - textMaxHeight, xyPaint
            )
            left += width
        }
        canvas?.drawLine(
            left, height - textMaxHeight - SPACE, left,
            height.toFloat() - textMaxHeight, xyPaint
        )
    }

    /**
     * 获取x轴大格子个数
     */
    private fun getXSize(): Float {
        // Null data counts as one column here, and as one row in getYSize, so the item size
        // divisors are not zero.
        val areaList = data?.areaList ?: return 1F
        return areaList.size.toFloat()
    }

    /**
     * 获取y轴大格子个数
     */
    private fun getYSize(): Float {
        val dataList = data?.dataList
        return if (dataList == null) 1F else dataList.size.toFloat()
    }

    /**
     * 获取y轴单个大格子的高度
     */
    private fun getItemHeight(): Float {
        return (height - SPACE * 2 - textMaxHeight) / getYSize()
    }

    /**
     * 获取x轴单个大格子的宽度
     */
    private fun getItemWidth(): Float {
        return (width - SPACE * 2 - textMaxWidth) / getXSize()
    }


    /**
     * Stores the chart data and schedules a redraw through postInvalidate, which may be called
     * from a non-UI thread; with null, onDraw draws the axes with no labels or bars.
     */
    fun setData(data: BarData?) {
        this.data = data
        postInvalidate()
    }


    /**
     * 渲染柱状
     */
    private fun drawValue(canvas: Canvas?) {
        val itemHeight = getItemHeight()
        valueRect.clear()
        var top = SPACE
        var colorIndex = 0
        data?.dataList?.forEach {
            // Dividing and multiplying by getXSize cancel, so the length is value times one column
            // width: with 82.5 px columns, a value of 2 gives a 165 px bar starting at the axis; a
            // null value counts as 0.
            var barLength = (it.value ?: 0).toFloat() / getXSize() * getXSize() * getItemWidth()
            // Each bar is inset 10 px from the top and bottom of its row, and its left edge sits
            // one pixel right of the axis.
            val rect = Rect(
                (textMaxWidth + 1).toInt(), (top + 10).toInt(),
                (barLength + textMaxWidth).toInt(), top.toInt() + itemHeight.toInt() - 10
            )
            // barHeight comes out the same for every row, so the value from the last row serves
            // the dot pass below.
            barHeight = itemHeight.toInt() - 10
            valueRect.add(rect)
            barPaint.color = colorArray[colorIndex]
            colorIndex++
            if (colorIndex >= colorArray.size) {
                colorIndex = 0
            }
            top += itemHeight
            canvas?.drawRect(rect, barPaint)
        }
        if (valueRect.size > 0) {
            var index = 0
            // Each dot sits at its bar's right end, RADIUS above the bar's vertical middle, and a
            // line joins it to the next bar's dot, so the bar ends form a polyline from the top
            // row down.
            valueRect.forEach {
                canvas?.drawCircle(
                    it.right.toFloat(), (it.top + barHeight / 2 - RADIUS), RADIUS, linePaint
                )
                if (index != valueRect.size - 1) {
                    val next = valueRect[index + 1]
                    canvas?.drawLine(
                        it.right.toFloat(), it.top + barHeight / 2 - RADIUS, next.right.toFloat(),
                        next.top + barHeight / 2 - RADIUS, linePaint
                    )
                }
                index++
            }
        }
    }


    /**
     * areaList holds the column labels and sets the column count; each dataList entry is one row,
     * giving its label and bar value.
     */
    class BarData : Serializable {
        var areaList = ArrayList<String>()
        var dataList = ArrayList<ItemData>()
    }

    class ItemData : Serializable {
        var title: String? = null
        var value: Int? = null
    }
}
