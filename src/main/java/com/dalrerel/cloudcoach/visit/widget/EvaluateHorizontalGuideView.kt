/*
 * Shows a horizontal row of equally wide dot images over a thin green line, with one dot at a time
 * shown as selected. Callers clear the row, add one item per key with addItem, then call
 * selectItem. Each item's root view keeps its key as its tag. Selecting an index swaps the
 * previous dot back to the plain image, highlights the new one and passes its key to the listener.
 */
package com.dalrerel.cloudcoach.visit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout

import com.dalrerel.cloudcoach.R

class EvaluateHorizontalGuideView : LinearLayout {

    private var upView: ImageView? = null
    /**
     * addItem adds nothing while this is null; its contents are not read anywhere here.
     */
    internal var evaluateDotDataList: List<String>? = ArrayList()
    private var onSelectChangeListener: EvaluateHorizontalGuideView.OnSelectChangeListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }


    fun setEvaluateDotDataList(evaluateDotDataList: List<String>) {
        this.evaluateDotDataList = evaluateDotDataList
    }

    fun setOnSelectChangeListener(onSelectChangeListener: EvaluateHorizontalGuideView.OnSelectChangeListener) {
        this.onSelectChangeListener = onSelectChangeListener
    }

    private fun init() {
        // LinearLayout skips onDraw by default, so this is needed for the guide line to be drawn.
        setWillNotDraw(false)
        orientation = HORIZONTAL
    }

    fun clear() {
        removeAllViews()
    }

    fun addItem(key: String) {
        val inflate = LayoutInflater.from(context).inflate(R.layout.evaluate_horizontal_guide_item, null)
        inflate.tag = key
        val item = inflate.findViewById<ImageView>(R.id.item)
        item.setImageResource(R.mipmap.evaluate_option)
        // Holds the index this item will take, because childCount is read before addView runs.
        item.tag = childCount
        if (evaluateDotDataList == null) {
            return
        }
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        params.weight = 1f
        addView(inflate)
        inflate.layoutParams = params
    }

    /**
     * A position outside 0 until childCount only resets the previous dot and notifies no listener.
     */
    fun selectItem(position: Int) {
        if (upView != null) {
            upView!!.setImageResource(R.mipmap.evaluate_option)
        }
        var i = 0
        val childCount = childCount
        while (i < childCount) {
            if (i == position) {
                val inflate = getChildAt(position)
                val item = inflate.findViewById<ImageView>(R.id.item)
                item.setImageResource(R.mipmap.evaluate_normal)
                upView = item
                val tag = inflate.tag
                val key = tag as String
                if (onSelectChangeListener != null)
                    onSelectChangeListener!!.onChange(key)
            }
            i++
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val paint = Paint()//创建画笔
        paint.setColor(Color.rgb(66, 189, 95))//画笔设置颜色
        paint.setStyle(Paint.Style.FILL)//画笔设置充满
        // Draws a 1-pixel green bar across the vertical middle, from a tenth to nine tenths of the
        // width. For a width of 505, 505/10 is 50, so the bar spans 50 to 450.
        canvas.drawRect((width / 10).toFloat(), (height / 2).toFloat(), (width / 10 * 9).toFloat(), (height / 2 + 1).toFloat(), paint)//画矩形
    }

    interface OnSelectChangeListener {
        fun onChange(key: String?)
    }
}
