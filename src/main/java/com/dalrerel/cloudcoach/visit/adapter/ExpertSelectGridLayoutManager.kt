/*
 * Lays items out in a two-column grid that refuses vertical scrolling, so the list cannot scroll
 * on its own.
 */
package com.dalrerel.cloudcoach.visit.adapter

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

class ExpertSelectGridLayoutManager(context: Context?)
    : GridLayoutManager(context, 2) {

    override fun canScrollVertically(): Boolean {
        return false
    }
}
