/*
 * Draws its own background as a rounded rectangle filled with dropBackColor, with an optional
 * triangular notch rising from the top edge. A fixed green outline is drawn over the fill. Each
 * constructor calls setWillNotDraw(false), because a LinearLayout skips onDraw without it. getPath
 * rebuilds the shape on every draw from the current size and the notch fields, so setters only
 * change fields and request a redraw. show and showfirst place the notch under a reference view,
 * then invalidate.
 */
package com.dalrerel.cloudcoach.visit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * 顶部带三角指示的圆角背景
 */
class EvaluateTopDropRectView : LinearLayout {

    /**
     * Zero means "not placed yet": getPath then centres the notch and stores the result, so a
     * later width change does not recentre it. For example, width 200 and topWidth 16 give 100 - 8
     * = 92.
     */
    private var topLeft = 0
    private var topHeight = 8
    var topWidth: Int = 16

    private var isShowTop: Boolean = true
    private var dropBackColor = Color.parseColor("#42bd5f")

    constructor(context: Context) : super(context) {
        this.setWillNotDraw(false)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.setWillNotDraw(false)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        this.setWillNotDraw(false)
    }


    /**
     * The outline runs from x=5 along y=topHeight to topLeft, then up to the apex at y=0 and back
     * down. addRoundRect then adds the body as a separate contour from y=topHeight to height-1,
     * inset by 1px.
     */
    private fun getPath(): Path {
        val path = Path()
        if (topLeft == 0) {
            topLeft = (width / 2) - topWidth / 2
        }

        path.moveTo(5f, topHeight.toFloat())
        path.lineTo(topLeft.toFloat(), topHeight.toFloat())
        // When hidden, the top edge stays a flat line and no apex is drawn.
        if (isShowTop) {
            path.lineTo((topLeft + topWidth / 2).toFloat(), 0f)
            path.lineTo((topLeft + topWidth).toFloat(), topHeight.toFloat())
        }
        path.addRoundRect(
            RectF(
                1f,
                topHeight.toFloat(),
                (width - 1).toFloat(),
                (height - 1).toFloat()
            ), 5f, 5f, Path.Direction.CW
        )
        path.close()
        return path
    }

    fun setShowTop(showTop: Boolean) {
        isShowTop = showTop
        postInvalidate()
    }

    /**
     * No invalidate here, so the new colour only appears on the next draw.
     */
    fun setDropBackColor(dropBackColor: Int) {
        this.dropBackColor = dropBackColor
    }

    fun show(parentView: View?) {
        parentView?:return
        // Both specs are 0, which means UNSPECIFIED, so measuredWidth is the width the parent view
        // wants rather than its laid-out width.
        parentView.measure(0, 0)
        val location = IntArray(2)
        parentView.getLocationOnScreen(location)
        val mlocation = IntArray(2)
        getLocationOnScreen(mlocation)

        // The screen-x difference converts the parent's position into this view's coordinates. For
        // example, a parent at 300, this view at 100, measuredWidth 80, topWidth 16 and
        // paddingRight 8 give 200 + 40 - 4 - 2 = 234.
        setTopLeft(location[0] - mlocation[0] + parentView.measuredWidth / 2 - topWidth / 4 - parentView.paddingRight / 4)
        postInvalidate()
    }

    fun showfirst(parentView: View?) {
        parentView?:return
        parentView.measure(0, 0)
        val location = IntArray(2)
        parentView.getLocationOnScreen(location)
        val mlocation = IntArray(2)
        getLocationOnScreen(mlocation)

        // Unlike show, the screen positions read above are not used, so the notch depends only on
        // the parent's padding and width.
        setTopLeft(parentView.paddingLeft + parentView.measuredWidth / 2)
        postInvalidate()
    }

    /**
     * Does not redraw, and passing 0 makes getPath centre the notch again.
     */
    fun setTopLeft(topLeft: Int) {
        this.topLeft = topLeft
    }

    fun setTopHeight(topHeight: Int) {
        this.topHeight = topHeight
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)


        val fill = Paint()
        fill.isAntiAlias = true
        //设置画笔颜色
        fill.color = dropBackColor
        //设置画笔的样式为填充
        fill.style = Paint.Style.FILL
        //设置填充的笔刷宽度
        fill.strokeWidth = 1f

        canvas.drawPath(getPath(), fill)


        val stroke = Paint()
        stroke.isAntiAlias = true
        // The outline colour does not follow setDropBackColor.
        stroke.color = Color.parseColor("#42bd5f")
        //设置画笔的样式为边线
        stroke.style = Paint.Style.STROKE
        //设置边线的笔刷宽度
        stroke.strokeWidth = 1f
        canvas.drawPath(getPath(), stroke)
    }


}
