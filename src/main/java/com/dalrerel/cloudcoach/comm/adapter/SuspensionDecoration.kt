/*
 * Works in two passes. getItemOffsets reserves mTitleHeight pixels above each row that starts a
 * group, and onDraw paints a bar with the tag into that gap for each such row on screen. Both
 * passes go through startsGroup, which compares a row's tag with the previous row's, and mDatas is
 * read on every pass, so it must hold the same items in the same order as the adapter. The setters
 * return this for chaining.
 */
package com.dalrerel.cloudcoach.comm.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Group titles (the item's suspension tag, e.g. a letter) above the first row of each group of a
 * letter-indexed list; items that are not ISuspensionInterface get none.
 */
class SuspensionDecoration(context: Context?, private var mDatas: List<Any?>?) : RecyclerView.ItemDecoration() {
    /**
     * One Paint and one Rect are shared by all titles, so onDraw sets the colour and text size
     * again before each use.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = Rect()
    private var mTitleHeight = 0
    private var colorTitleBg = Color.parseColor("#F2F2F2")
    private var colorTitleFont = Color.parseColor("#666666")
    private var titleFontSize = 0

    init {
        // Sizes are in dp scaled by density: at density 3 the title is 90 px high and the text 42
        // px; a null context falls back to density 1.
        val density = context?.resources?.displayMetrics?.density ?: 1f
        mTitleHeight = (30 * density).toInt()
        titleFontSize = (14 * density).toInt()
    }

    /**
     * The setters only store values; they take effect at the next layout or draw pass and do not
     * request one.
     */
    fun setmTitleHeight(height: Int): SuspensionDecoration = apply { mTitleHeight = height }

    fun setColorTitleBg(color: Int): SuspensionDecoration = apply { colorTitleBg = color }

    fun setColorTitleFont(color: Int): SuspensionDecoration = apply { colorTitleFont = color }

    fun setTitleFontSize(size: Int): SuspensionDecoration = apply { titleFontSize = size }

    fun setmDatas(datas: List<Any?>?): SuspensionDecoration = apply { mDatas = datas }

    private fun tagAt(position: Int): String? {
        // An out-of-range position, a null list or an item that is not ISuspensionInterface gives
        // null, so that row gets no title.
        val item = mDatas?.getOrNull(position) as? ISuspensionInterface ?: return null
        return if (item.isShowSuspension()) item.getSuspensionTag() else null
    }

    private fun startsGroup(position: Int): Boolean {
        val tag = tagAt(position) ?: return false
        // Example: tags A, A, B give titles at positions 0 and 2 only. A tagged row right after a
        // tagless row also starts a group.
        return position == 0 || tag != tagAt(position - 1)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The layout position is used directly as the index into mDatas.
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
        // Only the top edge is offset, pushing a group's first row down by mTitleHeight.
        outRect.set(0, if (startsGroup(position)) mTitleHeight else 0, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Only attached children are visited, so titles are drawn for visible group starts only
        // and scroll with their rows.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = (child.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
            if (!startsGroup(position)) continue
            val tag = tagAt(position) ?: continue
            val bottom = child.top.toFloat()
            paint.color = colorTitleBg
            // The bar spans from mTitleHeight above the child's top down to its top, and across
            // the RecyclerView between its horizontal paddings.
            c.drawRect(parent.paddingLeft.toFloat(), bottom - mTitleHeight, (parent.width - parent.paddingRight).toFloat(), bottom, paint)
            paint.color = colorTitleFont
            paint.textSize = titleFontSize.toFloat()
            paint.getTextBounds(tag, 0, tag.length, bounds)
            // Text is indented 30 px past the child's left padding and centred in the bar: with a
            // 90 px bar and 30 px-tall text, the baseline sits 30 px above the child's top.
            c.drawText(tag, child.paddingLeft.toFloat() + 30, bottom - (mTitleHeight - bounds.height()) / 2f, paint)
        }
    }
}
