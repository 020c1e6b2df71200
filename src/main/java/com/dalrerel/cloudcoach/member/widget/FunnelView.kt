/*
 * Draws a funnel chart as a stack of trapezoids, one per Funnel entry, each narrower than the one
 * above. setData or clear replaces the entries and requests a redraw. onDraw then splits the
 * view's height evenly and shrinks each band from both sides. Fill and text colors cycle through
 * two parallel five-entry arrays. Caption size scales with the device's screen height through
 * getFontSize.
 */
package com.dalrerel.cloudcoach.member.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatTextView

class FunnelView : AppCompatTextView {


    companion object {
        fun sp2px(context: Context, spValue: Float): Int {
            val fontScale = context.resources.displayMetrics.scaledDensity
            return (spValue * fontScale + 0.5f).toInt()
        }
    }


    class Funnel {
        var key: String? = null
        var caption: String? = null
    }

    /**
     * Pixel gap left below every band except the last.
     */
    private val space = 10
    private val list = ArrayList<Funnel>()
    /**
     * Reference screen height for getFontSize; text scales by the device height relative to this.
     */
    protected var baseScreenHeight = 1920

    /**
     * Fill color per level, wrapping back to the first after the fifth. foreColorArray holds the
     * matching text color at the same index.
     */
    private val colorArray = intArrayOf(Color.parseColor("#4BA1D9"), Color.parseColor("#5BB7E2"),
            Color.parseColor("#EAB760"), Color.parseColor("#EA925C"), Color.parseColor("#E06664"))

    private val foreColorArray = intArrayOf(
            Color.parseColor("#ffffff"), Color.parseColor("#ffffff"),
            Color.parseColor("#343434"), Color.parseColor("#343434"),
            Color.parseColor("#343434"))


    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context?) {

    }


    fun clear() {
        list.clear()
        // postInvalidate lets clear be called from a non-UI thread, unlike the invalidate in
        // setData.
        this.postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isInEditMode)
            return
        if (list.size == 0)
            return
        // Each level gets an equal share of the height and narrows by marginLeft on both sides.
        // With width 600 and three levels, marginLeft is 100, so the bands run 0–600 down to
        // 100–500, then 100–500 down to 200–400, and the last 200–400 down to a point at 300.
        // Integer division leaves any remainder of the height blank at the bottom.
        val height = this.height / list.size
        val marginLeft = this.width / 2 / list.size
        var p = Paint()
        p.isAntiAlias = true
        p.style = Paint.Style.FILL

        var right = this.width
        var index = 0
        var top = 0
        var left = 0
        var colorIndex = 0

        var bottom = 0

        if (list.size > 0) {

            do {
                var path = Path()

                when {
                    // Bands other than the last stop space pixels short of the next band, leaving
                    // a visible gap; the last band fills its full height.
                    index != list.size - 1 -> {
                        path.moveTo(left.toFloat(), top.toFloat())
                        path.lineTo((left + marginLeft).toFloat(), (top + height - space).toFloat())
                        path.lineTo((right - marginLeft).toFloat(), (top + height - space).toFloat())
                        path.lineTo(right.toFloat(), top.toFloat())
                        path.close()

                    }

                    else -> {
                        path.moveTo(left.toFloat(), top.toFloat())
                        path.lineTo((left + marginLeft).toFloat(), (top + height).toFloat())
                        path.lineTo((right - marginLeft).toFloat(), (top + height).toFloat())
                        path.lineTo(right.toFloat(), top.toFloat())
                        path.close()

                    }
                }
                p.isAntiAlias = true
                p.color = colorArray[colorIndex]
                canvas.drawPath(path, p)
                // left and right move inward before the text rect is built, so the caption is
                // centered within this band's narrower bottom edge.
                left += marginLeft
                right -= marginLeft
                bottom = top + height
                var rect = Rect(left, top, right, bottom)

                p.strokeWidth = 3.0f
                p.textSize = getFontSize(43).toFloat()
                val title = list[index].caption
                p.color = foreColorArray[colorIndex]
                val fontMetrics = p.fontMetricsInt
                // fontMetrics top is negative and bottom positive, so subtracting both from the
                // band's top plus bottom and halving places the glyph box midway down the band.
                val baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2
                p.textAlign = Paint.Align.CENTER
                when {
                    // Only bands other than the last show a caption, and that caption must be
                    // non-null or the !! throws.
                    index != list.size - 1 -> canvas.drawText(title!!, rect.centerX().toFloat(), baseline.toFloat(), p)
                    else -> {

                    }
                }
                colorIndex++
                if (colorIndex > (colorArray.size - 1)) {
                    colorIndex = 0
                }

                index++
                top = bottom

            } while (index < list.size)
        }
    }


    /**
     * 获取字体大小
     */
    private fun getFontSize(textSize: Int): Int {
        val dm = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(dm)
        val screenHeight = dm.heightPixels
        // For example, on a 2400-pixel-high screen the 43 requested in onDraw becomes 43 × 2400 /
        // 1920 = 53.75, truncated to 53.
        var size = textSize.toFloat() * screenHeight / baseScreenHeight
        return size.toInt()
    }

    /**
     * Copies the entries into the view's own list, so later additions or removals in the caller's
     * list are not drawn until setData is called again.
     */
    fun setData(list: MutableList<Funnel>) {
        this.list.clear()
        this.list.addAll(list)
        invalidate()
    }


}
