/*
 * Shows a horizontal row of numbered step buttons and reports taps on them through a StepChange
 * listener. init inflates the layout and keeps its topView row, and setTitle fills that row with
 * one item per title, so every position method acts on what setTitle last built. Items start
 * disabled and only respond to taps once activatePosition, activatePositions or activatePositionTo
 * enables them. The focus property marks at most one item at a time: it grows that item to 1.5
 * times its size with a different background and shrinks the previously focused one back.
 */
package com.dalrerel.cloudcoach.visit.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.utils.Utils

class StepView : LinearLayout {
    constructor(context: Context) : super(context) {
        init(context)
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
    /**
     * Row that holds the step items; focus and every position method find an item by its child
     * index here.
     */
    private var topView: LinearLayout? = null
    private var titles: Array<String>? = null
    private var layoutInflater: LayoutInflater? = null

    /**
     * 当前选中的位置，-1表示没有选中
     */
    var focus = -1
        set(position) {
            // Setting the current index again does nothing, so the animation does not replay.
            if (position == field) {
                return
            }
            // The old item is looked up by the stored index and cast to TextView, so that child
            // must still exist whenever focus changes.
            if (field != -1) {
                val item = topView?.getChildAt(field)?.findViewById<View>(R.id.item) as TextView
                noFocus(item)
                item.setBackgroundResource(R.drawable.step_item_selector)
                field = -1
            }
            // An index with no child, including -1, finds no view, so focus stays -1; going from 0
            // to 2 shrinks item 0, grows item 2 and leaves focus at 2.
            val view = topView?.getChildAt(position)?.findViewById<View>(R.id.item)
            if (view != null) {
                val item = view as TextView
                focus(item)
                item.setBackgroundResource(R.drawable.today_shape)
                field = position
            }
        }

    /**
     * 最大选中比例
     */
    private val max = 1.5f
    /**
     * 正常比例
     */
    private val normal = 1.0f
    /**
     * 放大动画时间
     */
    private val animTime: Long = 200

    /**
     * Only one listener is held; a later addStepChange call replaces the earlier one.
     */
    private var stepChange: StepChange? = null

    fun addStepChange(stepChange: StepChange) {
        this.stepChange = stepChange
    }

    /**
     * Inflates the layout with this view as its parent and keeps the row that setTitle and the
     * position methods work on.
     */
    private fun init(context: Context) {
        layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater!!.inflate(R.layout.step_view_layout, this)
        val imPic = view.findViewById<LinearLayout>(com.dalrerel.cloudcoach.im.R.id.topView)
        topView = imPic
    }

    interface StepChange {
        fun onChange(position: Int)
    }

    /**
     * A null array leaves the current row untouched. Otherwise each title produces one item whose
     * label is its 1-based number rather than the title text, and whose tag is its 0-based index,
     * which the click handler reports.
     */
    fun setTitle(titles: Array<String>?) {
        if (titles == null) {
            return
        }
        this.titles = titles
        // This must run before removeAllViews so that the focus setter can still find the old
        // focused item and shrink it.
        focus = -1
        topView?.removeAllViews()
        topView?.orientation = HORIZONTAL
        for (i in 0 until titles.size) {
            val view = layoutInflater!!.inflate(R.layout.step_item, null)
            topView?.addView(view)
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            // With a weight of 1 on every item, the row width is split evenly among the steps; the
            // height is fixed at 50dp converted to pixels.
            params.weight = 1.0f
            params.gravity = Gravity.CENTER
            params.height = Utils.dp2Px(context!!, 50)
            view.layoutParams = params
            val item = view.findViewById<View>(R.id.item) as TextView
            item.text = (i + 1).toString()
            // New items start disabled, so taps are ignored until one of the activate methods
            // enables them.
            item.isEnabled = false
            item.tag = i
            item.setOnClickListener {
                val position = it.tag as Int
                stepChange?.onChange(position)
            }
        }
    }

    /**
     * 获取字符串按指定字号绘制时的宽度
     * @param s
     * @return
     */
    private fun getCharacterWidth(s: String?, otherSize: Float): Int{
        if (null == s || "" == s) {
            return 0
        }
        val paint = Paint()
        paint.textSize = otherSize
        val width = paint.measureText(s).toInt()
        return width
    }

    /**
     * Animates both axes together from 1.5 back to 1.0 over 200 ms; focus runs the same animation
     * in reverse.
     */
    private fun noFocus(view: View) {
        ObjectAnimator.ofFloat(view, "scaleX", max, normal).setDuration(animTime)
            .start()
        ObjectAnimator.ofFloat(view, "scaleY", max, normal).setDuration(animTime)
            .start()
    }

    private fun focus(view: View) {
        ObjectAnimator.ofFloat(view, "scaleX", normal, max).setDuration(animTime)
            .start()
        ObjectAnimator.ofFloat(view, "scaleY", normal, max).setDuration(animTime)
            .start()
    }

    /**
     * Enables only the child at the given index; an index outside the row changes nothing.
     */
    fun activatePosition(position: Int) {
        val count = topView?.childCount ?: 0
        for (i in 0 until count) {
            if(position == i){
                val item = topView?.getChildAt(i)?.findViewById<View>(R.id.item) as TextView
                item.isEnabled = true
            }
        }
    }

    /**
     * Disables only the child at the given index, so it ignores taps again; an index outside the
     * row changes nothing.
     */
    fun disablePosition(position: Int) {
        val count = topView?.childCount ?: 0
        for (i in 0 until count) {
            if(position == i){
                val item = topView?.getChildAt(i)?.findViewById<View>(R.id.item) as TextView
                item.isEnabled = false
            }
        }
    }

    /**
     * Enables every item currently in the row.
     */
    fun activatePositions() {
        val count = topView?.childCount ?: 0
        for (i in 0 until count) {
            val item = topView?.getChildAt(i)?.findViewById<View>(R.id.item) as TextView
            item.isEnabled = true
        }
    }

    fun activatePositionTo(toPosition: Int) {
        val count = topView?.childCount ?: 0
        // The bound is exclusive and clamped to the child count. With 5 steps, toPosition 3
        // enables steps 0 to 2 and toPosition 9 enables all five; zero or a negative value enables
        // none.
        val end = if(toPosition >= count) count else toPosition
        for (i in 0 until end) {
            val item = topView?.getChildAt(i)?.findViewById<View>(R.id.item) as TextView
            item.isEnabled = true
        }
    }
}
