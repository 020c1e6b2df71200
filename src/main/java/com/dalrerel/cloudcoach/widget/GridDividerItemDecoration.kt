/*
 * Reserves width pixels on the right and bottom of every grid cell and paints those strips in one
 * colour.
 */
package com.dalrerel.cloudcoach.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Lines of [width] px to the right of and below each cell of a grid.
 */
class GridDividerItemDecoration(private val width: Int, color: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, width, width)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The right strip runs from the cell's top down to bottom + width, so it also fills
            // the corner. With width 2, a cell ending at right 100 and bottom 50 gets x 100 to 102
            // and y top to 52.
            c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + width).toFloat(), (child.bottom + width).toFloat(), paint)
            // The bottom strip stops at the cell's right edge, because the corner is already
            // painted.
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + width).toFloat(), paint)
        }
    }
}
