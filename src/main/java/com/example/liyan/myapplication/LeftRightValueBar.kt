/*
 * Draws a single value as a bar growing from the centre of the view: rightward in green for
 * positive values and leftward in red otherwise, scaled so that a value equal to maxValue reaches
 * the view edge. setValue stores both numbers and schedules a redraw. onDraw recomputes the bar
 * from the current view size on every pass and finally draws a grey vertical line through the
 * centre, over the bar.
 */
package com.example.liyan.myapplication

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs

class LeftRightValueBar : View {

    private var value: Int? = null
    private var maxValue: Int? = null
    private val linePaint by lazy {
        Paint().apply {
            color = Color.parseColor("#AFAFAF")
            isAntiAlias = true
            strokeWidth = 1F
        }
    }

    private val barPaint by lazy {
        Paint().apply {
            color = Color.parseColor("#fe8057")
            isAntiAlias = true
            strokeWidth = 1F
            style = Paint.Style.FILL
        }
    }

    fun setValue(value: Int?, maxValue: Int?) {
        this.value = value
        this.maxValue = maxValue
        postInvalidate()
    }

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

    override fun onDraw(canvas: Canvas?) {
        if (this.isInEditMode) {
            return
        }
        // The bar is a quarter of the view height thick and is centred vertically.
        val barHeight = height / 4
        // A null value draws no bar; zero and negative values take the left branch. Both branches
        // need maxValue non-null, and !! throws otherwise.
        if (value == null) {
            // Only the centre line is drawn.
        } else if (value?.toFloat() ?: 0F > 0F) {
            val xStartPoint = width / 2
            // Right edge is the centre plus the value's share of half the width: width 200, value
            // 50 and maxValue 100 give 100 + 0.5 * 100 = 150.
            val left = width / 2 + (abs(value!!).toFloat().div(maxValue!!) * xStartPoint)
            val top = (height - barHeight) / 2
            // barPaint is shared, so each branch sets its own colour before drawing.
            barPaint.color = Color.parseColor("#339900")
            val mRectTarget = RectF(
                width / 2F, top.toFloat(),
                left, (top + barHeight).toFloat()
            )
            canvas?.drawRect(mRectTarget, barPaint)
        } else {
            // The integer product comes first and the float division follows: width 200, value -25
            // and maxValue 100 give 100 * 75 = 7500, so left is 75 and the bar spans 75 to the
            // centre at 100; a zero value gives an empty bar at the centre.
            val xStartPoint = width / 2 * (maxValue!! - abs(value!!))
            val left = (xStartPoint.toFloat()/maxValue!!)
            val top = (height - barHeight) / 2
            val right = width / 2
            barPaint.color = Color.parseColor("#ff0000")
            val mRectTarget =
                RectF(left, top.toFloat(), right.toFloat(), (top + barHeight).toFloat())
            canvas?.drawRect(mRectTarget, barPaint)
        }
        canvas?.drawLine(
            width / 2F,
            0F, width / 2F, height.toFloat(), linePaint
        )
    }

}
