/*
 * Builds a row of equal-width text tabs where the selected tab is filled with a downward pointer
 * under it and the other tabs are drawn as white boxes with a grey outline. TabView creates one
 * TabTextView per add call and records each tab's index in its tag. On a click it may notify a
 * single listener and then calls select. select gives each child an edge shape (LEFT, MID or
 * RIGHT) and a checked flag. Each TabTextView paints its own shape and text in onDraw, based on
 * that shape and flag.
 */
package com.dalrerel.cloudcoach.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout
import com.dalrerel.cloudcoach.im.utils.Utils

class TabView : LinearLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Index from the last select call. It starts at 0, so a first click on tab 0 never notifies
     * the listener.
     */
    private var upPosition = 0;

    /**
     * There is one listener slot: addSelectChangeListener replaces any earlier listener instead of
     * adding another.
     */
    private var selectChangeListener: SelectChangeListener? = null

    interface SelectChangeListener{
        fun onSelectChange(position: Int)
    }

    fun addSelectChangeListener(selectChangeListener: SelectChangeListener){
        this.selectChangeListener = selectChangeListener
    }

    private fun init() {
        orientation = HORIZONTAL
        setWillNotDraw(false)
    }

    /**
     * Each tab gets weight 1, so all tabs share the row width equally. Tab shapes are only set by
     * select, so call select again after adding tabs.
     */
    fun add(caption: String) {
        val textView = TabTextView(context)
        textView.layoutParams = LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        textView.text = caption
        // childCount is read before addView, so the tag is this tab's zero-based index. For
        // example, the third tab added gets tag 2.
        textView.tag = childCount
        addView(textView)

        textView.setOnClickListener { v ->
            val position = (v as TabTextView).tag as Int
            // The listener runs only when one is set and the clicked index differs from
            // upPosition. It runs before select, so the tabs still show the previous selection
            // during the callback.
            selectChangeListener?.let {
                if (upPosition != position) selectChangeListener?.onSelectChange(position)
            }
            select(position)
        }

    }

    /**
     * Every child is cast to TabTextView, so only views created by add should be in this layout.
     */
    fun select(position: Int) {
        upPosition = position
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val tabTextView = getChildAt(i) as TabTextView
                // The first check wins, so a single tab is LEFT. Three tabs become LEFT, MID,
                // RIGHT, and two tabs become LEFT, RIGHT.
                if (i == 0) {
                    tabTextView.setDirection(LEFT)
                } else if (i == childCount - 1) {
                    tabTextView.setDirection(RIGHT)
                } else {
                    tabTextView.setDirection(MID)
                }
            }
        }


        // setDirection does not redraw. This pass redraws every tab, because the isChecked setter
        // posts an invalidate.
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val tabTextView = getChildAt(i) as TabTextView
                tabTextView.isChecked = position == i
            }
        }
    }

    /**
     * onDraw does not call super, so TextView's own text drawing is skipped here. drawText paints
     * the caption instead.
     */
    inner class TabTextView : androidx.appcompat.widget.AppCompatTextView {

        constructor(context: Context) : super(context) {
            init()
        }

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
            init()
        }

        constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
            init()
        }


        var isChecked = false
            set(value) {
                field = value
                postInvalidate()
            }

        private val defaultBackColor = Color.parseColor("#25B673")
        private val defaultLineColor = Color.rgb(197, 197, 197)
        private val defaultTextColor = Color.rgb(102, 102, 102)
        private val defaultFocusTextColor = Color.WHITE
        private val defaultNormalBackColor = Color.WHITE

        /**
         * Stroke width in pixels for the outline of unchecked tabs. It also sets how far the white
         * fill is inset from the edges.
         */
        private var defaultLineWidth = 1.0f

        /**
         * Corner radius in raw pixels; unlike bottomHeight, it is not converted.
         */
        private val rx = 6.0f

        /**
         * Height of the strip at the bottom that holds the pointer. It starts as 10 and init
         * converts it with Utils.dip2px. Property initializers run before the constructor body, so
         * the value is 10 when init reads it.
         */
        private var bottomHeight = 10

        /**
         * Defaults to MID until select assigns a shape.
         */
        private var direction = MID

        fun setDirection(direction: Int) {
            this.direction = direction
        }

        private fun init() {
            bottomHeight = Utils.dip2px(context, bottomHeight.toFloat())
        }

        /**
         * A new Paint is made on every draw. The shape methods change its color and style, and
         * drawText runs last with whatever style they leave.
         */
        override fun onDraw(canvas: Canvas) {
            val paint = Paint()
            paint.isAntiAlias = true
            if (isChecked) {
                if (direction == LEFT) {
                    drawLeft(canvas, paint);
                } else if (direction == MID) {
                    drawMid(canvas, paint)
                } else if (direction == RIGHT) {
                    drawRight(canvas, paint)
                }
            } else {
                if (direction == LEFT) {
                    drawLeftLine(canvas, paint)
                } else if (direction == MID) {
                    drawMidLine(canvas, paint)
                } else if (direction == RIGHT) {
                    drawRightLine(canvas, paint)
                }
            }
            // Checked shapes keep the default FILL style, and unchecked ones end in
            // drawNormalBack, which sets FILL. Either way the text is drawn filled.
            drawText(canvas, paint)
        }

        private fun drawText(canvas: Canvas, paint: Paint) {
            if (isChecked) {
                paint.color = defaultFocusTextColor
            } else {
                paint.color = defaultTextColor
            }
            // Text area ends half the pointer height above the bottom edge
            val targetRect = Rect(0, 0, width, height - bottomHeight / 2)
            paint.textSize = this.textSize
            val fontMetrics = paint.fontMetricsInt
            // This centers the font's top-to-bottom span in targetRect. For example, with height
            // 100, bottomHeight 30, font top -40 and bottom 10: (85 + 0 - 10 + 40) / 2 = 57 by
            // integer division, so the glyphs span 17..67 around the rect's middle of 42.5.
            val baseline = (targetRect.bottom + targetRect.top - fontMetrics.bottom - fontMetrics.top) / 2
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(text.toString(), targetRect.centerX().toFloat(), baseline.toFloat(), paint)
        }

        /**
         * The body stops bottomHeight above the bottom edge, which leaves room for the pointer.
         */
        private fun drawMid(canvas: Canvas, paint: Paint) {
            val midPath = Path()
            midPath.addRect(0f, 0f, width.toFloat(), (height - bottomHeight).toFloat(), Path.Direction.CW)
            midPath.fillType = Path.FillType.WINDING
            paint.color = defaultBackColor
            canvas.drawPath(midPath, paint)
            drawBottom(canvas, paint)
        }

        private fun drawMidLine(canvas: Canvas, paint: Paint) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = defaultLineWidth
            paint.color = defaultLineColor
            canvas.drawRect(RectF(
                    0f,
                    defaultLineWidth,
                    width.toFloat(),
                    height.toFloat() - bottomHeight),
                    paint)
            drawNormalBack(canvas, paint)
        }

        /**
         * Both contours are CW and the fill is WINDING, so their union is filled.
         */
        private fun drawLeft(canvas: Canvas, paint: Paint) {
            val midPath = Path()
            midPath.addRect(rx, 0f, width.toFloat(), (height - bottomHeight).toFloat(), Path.Direction.CW)
            // The plain rect starts at rx, so it does not cover the rounded left corners. The
            // round rect stops at width - bottomHeight, and the plain rect squares off everything
            // to its right.
            midPath.addRoundRect(RectF(0f, 0f, (width - bottomHeight).toFloat(), (height - bottomHeight).toFloat()), rx, rx, Path.Direction.CW)
            midPath.fillType = Path.FillType.WINDING
            paint.color = defaultBackColor
            canvas.drawPath(midPath, paint)
            drawBottom(canvas, paint)
        }


        /**
         * Both outlines are stroked, including the parts where they overlap.
         */
        private fun drawLeftLine(canvas: Canvas, paint: Paint) {
            paint.color = defaultLineColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = defaultLineWidth
            val midPath = Path()
            midPath.addRoundRect(RectF(
                    0f,
                    0f,
                    (width / 2).toFloat(),
                    height.toFloat() - bottomHeight), rx, rx, Path.Direction.CCW
            )
            midPath.addRect(
                    RectF((width / 2 - rx),
                            0f,
                            width.toFloat(),
                            height.toFloat() - bottomHeight), Path.Direction.CCW
            )
            canvas.drawPath(midPath, paint)

            // This must come after the stroke. The white fill is inset by the line width, so it
            // hides the overlapping inner lines and leaves only the outer border: rounded on the
            // left, square on the right.
            drawNormalBack(canvas, paint)
        }

        private fun drawRightLine(canvas: Canvas, paint: Paint) {
            paint.color = defaultLineColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = defaultLineWidth
            val midPath = Path()
            midPath.addRoundRect(RectF(
                    (width / 2).toFloat(),
                    0f,
                    width.toFloat(),
                    height.toFloat() - bottomHeight), rx, rx, Path.Direction.CCW
            )
            midPath.addRect(
                    RectF(0f,
                            0f,
                            (width / 2 + rx),
                            height.toFloat() - bottomHeight), Path.Direction.CCW
            )
            canvas.drawPath(midPath, paint)

            drawNormalBack(canvas, paint)
        }

        /**
         * For every shape the fill stops at height - bottomHeight. Unchecked tabs therefore leave
         * the pointer strip undrawn.
         */
        private fun drawNormalBack(canvas: Canvas, paint: Paint) {
            paint.color = defaultNormalBackColor
            paint.style = Paint.Style.FILL
            if (direction == LEFT) {
                val rectF = RectF(defaultLineWidth, defaultLineWidth, width - defaultLineWidth, height.toFloat() - bottomHeight)
                canvas.drawRoundRect(rectF, rx, rx, paint)
                // The plain rect covers the round rect's right-hand corners, so only the left
                // corners stay rounded.
                canvas.drawRect((width / 2).toFloat(), defaultLineWidth, width - defaultLineWidth, height.toFloat() - bottomHeight, paint)
            } else if (direction == MID) {
                val rectF = RectF(defaultLineWidth, defaultLineWidth, width - defaultLineWidth, height.toFloat() - bottomHeight)
                canvas.drawRect(rectF, paint)
            } else if (direction == RIGHT) {
                val rectF = RectF((width / 2).toFloat(), defaultLineWidth, width - defaultLineWidth, height.toFloat() - bottomHeight)
                canvas.drawRoundRect(rectF, rx, rx, paint)
                // This rect stops rx short of the right inset, so the rounded right corners from
                // the previous fill stay visible.
                canvas.drawRect(RectF(0f, defaultLineWidth, width - defaultLineWidth - rx, height.toFloat() - bottomHeight), paint)
            }
        }

        /**
         * The left half is squared by the plain rect, and the round rect keeps only the right
         * corners rounded.
         */
        private fun drawRight(canvas: Canvas, paint: Paint) {
            val midPath = Path()
            midPath.addRect(0f, 0f, (width / 2).toFloat(), (height - bottomHeight).toFloat(), Path.Direction.CW)
            midPath.addRoundRect(RectF(0f, 0f, width.toFloat(), (height - bottomHeight).toFloat()), rx, rx, Path.Direction.CW)
            midPath.fillType = Path.FillType.WINDING
            paint.color = defaultBackColor
            canvas.drawPath(midPath, paint)
            drawBottom(canvas, paint)
        }

        private fun drawBottom(canvas: Canvas, paint: Paint) {
            val midBottomPath = Path()
            // The pointer is a triangle with base 2 × bottomHeight on the body's bottom edge and
            // its tip at the view's bottom center. For example, with width 200, height 100 and
            // bottomHeight 30, the points are (70,70), (100,100) and (130,70).
            midBottomPath.moveTo((width / 2 - bottomHeight).toFloat(), (height - bottomHeight).toFloat())
            midBottomPath.lineTo((width / 2).toFloat(), height.toFloat())
            midBottomPath.lineTo((width / 2 + bottomHeight).toFloat(), (height - bottomHeight).toFloat())
            midBottomPath.close()
            canvas.drawPath(midBottomPath, paint)
        }

    }

    /**
     * Shape codes given by select and compared in onDraw and drawNormalBack; any other value draws
     * no background.
     */
    companion object {
        val LEFT = 1
        val MID = 2
        val RIGHT = 3
    }

}
