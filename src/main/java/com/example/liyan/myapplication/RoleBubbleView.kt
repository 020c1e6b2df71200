/*
 * Draws a four-quadrant bubble chart and reports which bubble is touched. setData stores the items
 * and requests a redraw. Every onDraw rebuilds the bubble boxes through calcRect from each item's
 * value-to-maximum ratios, then paints the axes, the quadrant labels and the bubbles in sorted
 * order. findClick hit-tests the box list left by the most recent draw, so touches find bubbles
 * only after a draw. calcRect writes each non-TOP item's level from its diameter, which decides
 * both paint order and which overlapping bubble takes a touch.
 */
package com.example.liyan.myapplication

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View

class RoleBubbleView : View {
    companion object {
        const val SPACE = 12f //坐标系留出的空间
        const val TOP = -1 //level为-1时，为选择的气泡
        const val NORMAL = 1 //正常的气泡
    }

    private val list = ArrayList<ItemData>()
    private val rectList = ArrayList<ItemRect>()
    private var areaWidth: Int = 0
    private var areaHeight: Int = 0

    private var clickId: String? = null //被点击的id

    constructor(context: Context) : super(context) {
        // Each constructor applies the same software layer, so the view renders alike whether
        // built in code or inflated.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    private val linePaint: Paint by lazy {
        Paint().apply {
            color = Color.parseColor("#d5d5d5")
            isAntiAlias = true
            strokeWidth = 2f
            style = Paint.Style.STROKE
            pathEffect = DashPathEffect(floatArrayOf(2f, 2f), 0f)
        }
    }

    private val normalLinePaint: Paint by lazy {
        Paint().apply {
            color = Color.parseColor("#d5d5d5")
            isAntiAlias = true
            strokeWidth = 2f
            textSize = context.resources.getDimension(com.dalrerel.cloudcoach.R.dimen.x12)
            style = Paint.Style.STROKE
        }
    }

    private val barPaint: Paint by lazy {
        Paint().apply {
            color = Color.parseColor("#fe8057")
            isAntiAlias = true
            strokeWidth = 1f
            style = Paint.Style.FILL
        }
    }

    private val textPaint: Paint by lazy {
        Paint().apply {
            color = Color.BLACK
            textSize = context.resources.getDimension(com.dalrerel.cloudcoach.R.dimen.x8)
            isAntiAlias = true
            strokeWidth = 1f
            style = Paint.Style.FILL
        }
    }

    /**
     * A null list just empties the chart. Items are held by reference, so calcRect's level writes
     * land on the caller's objects. postInvalidate may be called from a non-UI thread.
     */
    fun setData(list: List<ItemData>?) {
        this.list.clear()
        if (list != null) this.list.addAll(list)
        postInvalidate()
    }


    protected var listener: OnItemClick? = null

    fun setOnItemClick(listener: OnItemClick) {
        this.listener = listener
    }

    interface OnItemClick {
        fun onItemClick(data: ItemData?)
    }

    private var lastX = 0
    private var lastY = 0

    private var rawX = 0
    private var rawY = 0

    /**
     * Always returns true so the view keeps the whole gesture and receives the ACTION_UP that
     * resets clickId; only the down position picks a bubble.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        Log.d("***********", "${event?.action}")
        if (event?.action == MotionEvent.ACTION_DOWN) {
            lastX = event.rawX.toInt()
            lastY = event.rawY.toInt()

            //判定被指中的块
            findClick(event.x, event.y)
        }
        if (event?.action == MotionEvent.ACTION_UP) {
            clickId = "-1"
            postInvalidate()
        }
        return true
    }

    /**
     * downX and downY are view-local, as the boxes are, and the listener fires at most once per
     * touch.
     */
    private fun findClick(downX: Float, downY: Float) {
        // The rectangular box is tested, not the circle, and the last match in draw order (the topmost) wins.
        for (rec in rectList.asReversed()) {
            var rect = rec.rect
            if (rect != null && rect.contains(downX, downY)) {
                clickId = rec.item?.id
                Log.d("*****", "click" + rec.item?.name)
                listener?.onItemClick(rec.item)
                postInvalidate()
                break
            }
        }
    }

    /**
     * Rebuilds rectList on every draw. Each bubble box is a square of side tmpr whose top-left
     * corner is the data point, then nudged so it neither crosses a center line nor leaves the
     * plot.
     */
    private fun calcRect() {
        rectList.clear()
        //计算出实际的长度与高度
        areaWidth = this.width
        areaHeight = this.height - SPACE.toInt()
        // The 30 px floor below is applied before this cap, so under 120 px width the cap wins.
        val maxDiameter = areaWidth * 0.25f //一个象限的中心圆的直径
        for (note in list) {
            //取出相应的x，y,r
            val rawX = 0f
            // A missing max divides by 1 and a missing value counts as 0. Example: width 400 and a
            // ratio of 0.4 give x = 160.
            val x = rawX + (note.partakeValue
                ?.div(note.partakeMax ?: 1f) ?: 0f) * areaWidth //经过换算获取真实位置
            val rawY = areaHeight //原始位置，需要进行换算，取最下方的位置
            // y is measured up from areaHeight, so a larger ratio sits higher: height 400 gives
            // areaHeight 388, and a ratio of 0.25 gives y = 291.
            val y = rawY - (note.supportValue
                ?.div(note.supportMax ?: 1f) ?: 0f) * areaHeight //经过换算获取真实位置
            // The area ratio is scaled to half the width: a ratio of 0.3 at width 400 gives 60.
            val r = (note.areaValue?.div(note.areaMax ?: 1f) ?: 0f) * (areaWidth / 2f)
            val rr = if (r < 30) 30f else r
            val tmpr = if (rr > maxDiameter) maxDiameter else rr //最终的直径
            //计算边界，防止越界
            var l = x
            var t = y
            var rt = x + tmpr
            var rb = y + tmpr

            //处理左中线
            if (l < width / 2 && rt > width / 2) {
                l -= rt - width / 2 + SPACE
                rt -= rt - width / 2 + SPACE
            } else if (l > width / 2 && rt > width) {
                l -= rt - width + SPACE
                rt -= rt - width + SPACE
            } else if (rt - tmpr <= SPACE) {
                val move = SPACE + (rt - tmpr)
                l += move
                rt += move
            }
            //处理上中线
            if (t < height / 2 && rb > height / 2) {
                t -= rb - height / 2 + SPACE
                rb -= rb - height / 2 + SPACE
            } else if (rb > height - SPACE - SPACE) {
                t -= rb - height + SPACE + SPACE
                rb -= rb - height + SPACE + SPACE
            } else if (rb - tmpr <= SPACE) {
                val move = SPACE + (rb - tmpr)
                t += move
                rb += move
            }

            val rec = RectF(l, t, rt, rb)
            val rec1 = ItemRect()
            rec1.area = tmpr
            rec1.item = note
            rec1.rect = rec

            // Non-TOP levels become the integer diameter, which is never negative, so TOP items at
            // -1 always sort last.
            if (note.level != TOP) note.level = tmpr.toInt() //设置优先级

            rectList.add(rec1)
        }
        //按照优先级排列
        rectList.sortWith(kotlin.Comparator { p0, p1 -> p1.item!!.level.compareTo(p0.item!!.level) })
    }

    override fun onDraw(canvas: Canvas?) {
        if (isInEditMode) return
        calcRect()
        // With no items nothing is drawn, not even the axes.
        if (rectList.isEmpty()) return
        //先画出坐标轴
        canvas?.drawLine(SPACE, height / 2f, width.toFloat(), height / 2f, linePaint) //横向轴
        canvas?.drawLine(width / 2f, 0f, width / 2f, height - SPACE, linePaint) //纵轴
        //坐标轴的范围
        canvas?.drawLine(SPACE, height - SPACE, width.toFloat(), height - SPACE, normalLinePaint) //横向范围
        canvas?.drawLine(SPACE, 0f, SPACE, height - SPACE, normalLinePaint) //纵向范围
        //画分区域
        canvas?.drawText("热恋区", width.toFloat() / 2f + width.toFloat() / 2f / 2f, height.toFloat() / 2f / 2f, normalLinePaint)
        canvas?.drawText("暗恋区", width.toFloat() / 2f / 2f, height.toFloat() / 2f / 2f, normalLinePaint)
        canvas?.drawText("路人区", width.toFloat() / 2f / 2f, height.toFloat() / 2f + height.toFloat() / 2f / 2f, normalLinePaint)
        canvas?.drawText("情敌区", width.toFloat() / 2f + width.toFloat() / 2f / 2f, height.toFloat() / 2f + height.toFloat() / 2f / 2f, normalLinePaint)
        // Arrowheads are open two-segment strokes, each spanning two SPACE: one at the top of the
        // left axis and one at the right end of the bottom axis.
        var path = Path()
        path.moveTo(0f, SPACE)
        path.lineTo(SPACE, 0f)
        path.lineTo(SPACE * 2, SPACE)
        canvas?.drawPath(path, normalLinePaint) //三角形
        path = Path()
        path.moveTo(width - SPACE, height - SPACE - SPACE)
        path.lineTo(width.toFloat() - 0, height - SPACE)
        path.lineTo(width - SPACE, height.toFloat() - 0)
        canvas?.drawPath(path, normalLinePaint) //三角形

        for (rec in rectList) {
            //画圆
            val lft = rec.rect!!.right - rec.rect!!.left
            val rd = lft / 2f
            //填充颜色
            if (rec.item?.level == TOP) barPaint.color = rec.item?.color ?: 0 else barPaint.color = Color.parseColor("#bfbfbf")
            canvas?.drawCircle(rec.rect!!.left + rd, rec.rect!!.top + rd, rd, barPaint)
            //绘制文字
            val fontMetrics = textPaint.fontMetrics
            // The baseline centers the text's full font extent in the box vertically, and left
            // centers the measured text width over the diameter.
            val baseline = (rec.rect!!.bottom + rec.rect!!.top - fontMetrics.bottom - fontMetrics.top) / 2
            val left = rec.rect!!.left + (rd * 2 - textPaint.measureText(rec.item?.name ?: "")) / 2
            canvas?.drawText(rec.item?.name ?: "", left, baseline, textPaint)
        }
    }

    /**
     * Pairs a computed box with its source item. calcRect builds these afresh on each draw.
     */
    private class ItemRect {
        var rect: RectF? = null//所占的矩型
        var area: Float? = null//面积,同般同层级
        var item: ItemData? = null//源数据
    }

    class ItemData {
        /**
         * calcRect overwrites this with the bubble diameter unless it is TOP, so only TOP survives
         * a redraw.
         */
        var level: Int = 1 //优共级 -1为最高级
        var color: Int? = null //颜色，level为TOP的时候有值，否则使用默认色
        var name: String? = null//显示名称
        var id: String? = null//唯一编号
        /**
         * Each value is divided by its matching max to give a position from 0 to 1. partake drives
         * x, support drives y and area drives the diameter.
         */
        var partakeValue: Float? = null//参与度
        var partakeMax: Float? = null//参与度最大值
        var supportValue: Float? = null//好感度
        var supportMax: Float? = null//好感度最大值
        var areaValue: Float? = null//单位面积，形成气泡大小
        var areaMax: Float? = null//气泡最大值
    }
}
