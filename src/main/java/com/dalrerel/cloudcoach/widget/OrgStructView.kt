/*
 * Lays out and draws a left-to-right tree of labelled boxes from a flat list of StructData, with
 * curved lines joining each parent to its children, and lets the user drag to scroll and tap a
 * box. setData copies the list, then on a new thread calcLevel collects the distinct levels and
 * calcRect sizes and places one Rect per item, after which the view is redrawn on the main thread.
 * Layout runs from the deepest level up, so a parent can be centred on children already placed in
 * rectList. onDraw, getChildRect and findClick all read rectList, and the synchronized methods
 * share the view's lock.
 */
package com.dalrerel.cloudcoach.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.utils.DrawableUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.TreeMap

class OrgStructView : View {

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    constructor(context: Context) : super(context) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * The view's own copy of the items passed to setData; every layout step and lookup reads this
     * list, not the caller's.
     */
    private val list = ArrayList<StructData>()
    /**
     * Keys are level numbers as text, sorted in reverse numeric order. Higher levels come first, so
     * children are laid out before their parents.
     */
    private val dataMap = TreeMap<String, String>(MapKeyComparator())

    /**
     * Replaces the items and redoes the layout off the main thread; null is treated as an empty
     * list. calcLevel must run before calcRect, because calcRect walks the level keys that
     * calcLevel collects.
     */
    @Synchronized
    fun setData(list: List<StructData>?) {
        this.list.clear()
        if (list != null)
            this.list.addAll(list)
        Observable
                .just(this.list)
                .map {
                    calcLevel()
                    calcRect()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe {
                    postInvalidate()
                }
    }

    /**
     * Orders level keys by their integer value, largest first, so "10" sorts before "9" instead of
     * after it as plain text would.
     */
    inner class MapKeyComparator : Comparator<String> {
        override fun compare(str1: String, str2: String): Int {
            return str2.toInt().compareTo(str1.toInt())
        }
    }

    /**
     * Sizes every box from the name with the most characters. Its measured width plus the x10
     * dimension gives rectWidth, and each level's column, itemWidth, is twice that. Box height is
     * the font's top-to-bottom span plus x10, and itemHeight adds one more x10 as the vertical
     * gap. With no names, rectWidth keeps its previous value.
     */
    @Synchronized
    private fun calcMax() {
        var max: String? = null
        list.forEach { data ->
            val len = data.name?.length
            val maxLen = max?.length
            if ((len ?: 0) > (maxLen ?: 0)) {
                max = data.name
            }
        }
        max?.let {
            rectWidth = textPaint.measureText(it).toInt() + context.resources.getDimension(R.dimen.x10).toInt()
        }
        itemWidth = rectWidth * 2
        rectHeight = textPaint.fontMetrics.let {
            it.bottom.toInt() - it.top.toInt() + context.resources.getDimension(R.dimen.x10).toInt()
        }
        itemHeight = rectHeight + context.resources.getDimension(R.dimen.x10).toInt()
    }

    /**
     * Called with the item under the finger on each touch-down that hits a box.
     */
    protected var listener: OnItemClick? = null

    fun setOnItemClick(listener: OnItemClick) {
        this.listener = listener
    }

    /**
     * Id of the box last hit by a touch-down; touch-up sets it to "-1".
     */
    private var clickId: String? = null

    private var rectWidth = 0
    private var rectHeight = 0
    private var itemWidth = 0
    private var itemHeight = 0
    /**
     * One placed box per item, in layout order: deepest level first, and within a level in list
     * order.
     */
    private val rectList = ArrayList<Rect>()

    @Synchronized
    private fun calcRect() {
        calcMax()
        rectList.clear()
        var index = 0
        dataMap.entries.forEach { entry ->
            val level = entry.key.toInt()
            getChildByLevel(entry.key.toInt()).let {
                var first = true
                // Level 1 sits in the leftmost column, and each deeper level moves one itemWidth
                // to the right.
                val parentLeft = (level - 1) * itemWidth
                it.forEach { child ->
                    getChildRect(child.id).let { childList ->
                        val top = (if (childList.isEmpty()) {
                            // A leaf goes at the top if it is the first box of its level,
                            // otherwise one gap below the previous box.
                            if (first)
                                0
                            else
                                (rectList[index - 1].rect?.bottom!!.plus((itemHeight - rectHeight))).toInt()
                        } else {
                            // A parent is centred on the span from its first child's top to its
                            // last child's bottom. With rectHeight 40 and itemHeight 50, children
                            // spanning 5 to 105 give len 50 and top 5 + 25 + 5 = 35, so the box
                            // spans 35 to 75 and is centred at 55, like its children.
                            val len = (childList[childList.size - 1].rect?.bottom!!.minus(childList[0].rect?.top!!)
                                    .toInt()) - itemHeight
                            (childList[0].rect?.top!! + len / 2).toInt()
                        }) + (itemHeight - rectHeight) / 2
                        var correctTop = top
                        // If centring would touch or overlap the previous box in this level, the
                        // box is pushed down to one gap below it, which can leave a parent lower
                        // than its children's centre.
                        if (!first && (correctTop - rectList[index - 1].rect!!.bottom) <= 0) {
                            correctTop = (rectList[index - 1].rect?.bottom!!.plus((itemHeight - rectHeight))).toInt()
                        }
                        val bottom = correctTop + rectHeight
                        // The box is centred in its column: with rectWidth 100, itemWidth is 200,
                        // and a level-3 box starts at 2*200 + (200-100)/2 = 450.
                        val left = parentLeft + (itemWidth - rectWidth) / 2
                        val right = left + rectWidth
                        rectList.add(Rect().apply {
                            rect = RectF(left.toFloat(), correctTop.toFloat(), right.toFloat(), bottom.toFloat())
                            item = child
                        })
                        // index counts boxes across all levels, so rectList[index - 1] is always
                        // the box added just before this one.
                        first = false
                        ++index
                    }
                }
            }
        }
    }

    private val linePaint by lazy {
        Paint().apply {
            color = Color.parseColor("#bfbfbf")
            isAntiAlias = true
            strokeWidth = 1f
            style = Paint.Style.STROKE
        }
    }

    private val barPaint by lazy {
        Paint().apply {
            color = Color.parseColor("#fe8057")
            isAntiAlias = true
            strokeWidth = 1f
            style = Paint.Style.STROKE
        }
    }

    private val textPaint by lazy {
        Paint().apply {
            color = Color.BLACK
            textSize = DrawableUtils.getNormalFontSize(context)
            isAntiAlias = true
            strokeWidth = 1f
            style = Paint.Style.FILL
        }
    }

    /**
     * Draws the boxes and labels first, then the connecting curves. Any exception while drawing is
     * logged, and the rest of the frame is skipped.
     */
    @Synchronized
    override fun onDraw(canvas: Canvas?) {
        try {
            if (isInEditMode) return
            rectList.forEach {
                if (clickId == it.item?.id) {
                    barPaint.style = Paint.Style.FILL
                } else {
                    barPaint.style = Paint.Style.FILL
                }
                barPaint.color = it.item?.color ?: 0
                it.rect?.let { rect -> canvas?.drawRoundRect(rect, 10f, 10f, barPaint) }
                val fontMetrics = textPaint.fontMetrics
                // Baseline that centres the text vertically: the box's vertical midpoint minus the
                // midpoint of the font's top and bottom metrics.
                val top: Float = (it.rect!!.bottom + it.rect!!.top - fontMetrics.bottom - fontMetrics.top) / 2
                // Centres the label horizontally within rectWidth, which every box shares.
                val left: Float = it.rect!!.left + (rectWidth - textPaint.measureText(it.item?.name
                        ?: "")) / 2
                canvas?.drawText(it.item?.name ?: "", left, top, textPaint)
            }

            // Walks the boxes from last to first, drawing from each box's right-edge midpoint to
            // the left-edge midpoint of every box whose parentId is its id.
            var index = rectList.size - 1
            val pp = Path()
            while (index >= 0) {
                val rect = rectList[index].rect!!
                val left = rect.right
                val top = rect.top + (rect.bottom - rect.top) / 2
                getChildRect(rectList[index].item?.id).let {
                    pp.reset()
                    it.forEach { child ->
                        val childRect = child.rect!!
                        val right = childRect.left
                        val bottom = childRect.top + (childRect.bottom - childRect.top) / 2
                        pp.moveTo(left, top)
                        val control = 50
                        // The second control point sits 50 units right of the parent and 50 units
                        // back toward the parent's height, so the curve leaves horizontally and
                        // then bends toward the child.
                        pp.cubicTo(left, top, left + control, bottom - if (bottom > top) control else if (bottom < top) -control else 0, right, bottom)
                        canvas?.drawPath(pp, linePaint)
                    }
                }
                if (index-- <= 0) break
            }
        } catch (e: Throwable) {
            Log.d("***********", e.message ?: "")
        }
    }

    @Synchronized
    private fun getChildByLevel(level: Int?): List<StructData> {
        // Items whose level equals the given one, in list order.
        return list.filter { it.level == level }
    }

    private fun getChildRect(parentId: String?): List<Rect> {
        // Placed boxes whose item names the given id as its parent, in rectList order.
        return rectList.filter { it.item?.parentId == parentId }
    }

    /**
     * Records each distinct level as a key. Only the keys are used by calcRect, and a later item
     * at the same level overwrites the stored parentId.
     */
    private fun calcLevel() {
        list.forEach { data ->
            dataMap[data.level.toString()] = data.parentId ?: ""
        }
    }

    private var lastX = 0
    private var lastY = 0
    private var rawX = 0
    private var rawY = 0

    /**
     * Consumes every event, so the view keeps receiving the move and up events of a gesture.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        Log.d("***********", "${event?.action}")
        if (event?.action == MotionEvent.ACTION_DOWN) {
            lastX = event.rawX.toInt()
            lastY = event.rawY.toInt()
            findClick(event.x, event.y)
        }
        if (event?.action == MotionEvent.ACTION_UP) {
            // After touch-up, no box matches clickId unless an item has the id "-1".
            clickId = "-1"
            postInvalidate()
        }
        if (event?.action == MotionEvent.ACTION_MOVE) {
            Log.d("*********", "move,X=${event.x.toInt()}Y=${event.y}")
            rawX = event.rawX.toInt()
            rawY = event.rawY.toInt()
            val offsetx = rawX - lastX
            val offsety = rawY - lastY
            lastX = rawX
            lastY = rawY
            // Scrolling by the negative raw-coordinate delta moves the content along with the
            // finger.
            scrollBy(-offsetx, -offsety)
            postInvalidate()
        }
        return true
    }

    @Synchronized
    private fun findClick(downX: Float, downY: Float) {
        rectList.forEach { rect ->
            if (rect.rect?.contains(downX + scrollX, downY + scrollY) == true) {
                clickId = rect.item?.id
                Log.d("*****", "click${rect.item?.name}")
                listener?.onItemClick(rect.item)
                postInvalidate()
                return
            }
        }
    }

    /**
     * Pairs an item with the box that calcRect computed for it.
     */
    class Rect {
        var item: StructData? = null
        var rect: RectF? = null
    }

    /**
     * One node of the tree: parentId links it to the item with that id, and level picks its
     * column.
     */
    class StructData {
        var color = 0
        var id: String? = null
        var parentId: String? = null
        var name: String? = null
        var level: Int? = null
    }

    interface OnItemClick {
        fun onItemClick(data: StructData?)
    }

    companion object
}
