package com.dalrerel.cloudcoach.manager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A vertical list that lays out every row at its full height, for lists inside scroll views.
 */
class AutoHeightLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    override fun isAutoMeasureEnabled(): Boolean = true

    override fun canScrollVertically(): Boolean = false
}
