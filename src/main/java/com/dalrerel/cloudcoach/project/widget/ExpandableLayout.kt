package com.dalrerel.cloudcoach.project.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A panel that shows its children while expanded and hides them while collapsed. It starts
 * expanded; the listener hears the shown fraction (1 or 0) and the state (EXPANDED or COLLAPSED).
 */
class ExpandableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    companion object {
        const val COLLAPSED = 0
        const val EXPANDED = 3
    }

    var isExpanded = true
        private set
    private var listener: ((Float, Int) -> Unit)? = null

    fun setOnExpansionUpdateListener(listener: (expansionFraction: Float, state: Int) -> Unit) {
        this.listener = listener
    }

    fun expand() = setExpanded(true)

    fun collapse() = setExpanded(false)

    private fun setExpanded(expanded: Boolean) {
        isExpanded = expanded
        for (i in 0 until childCount) {
            getChildAt(i).visibility = if (expanded) VISIBLE else GONE
        }
        listener?.invoke(if (expanded) 1f else 0f, if (expanded) EXPANDED else COLLAPSED)
    }
}
