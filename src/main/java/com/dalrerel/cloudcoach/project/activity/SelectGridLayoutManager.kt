/*
 * A three-column grid layout manager for the comparison screen that never allows vertical
 * scrolling.
 */
package com.dalrerel.cloudcoach.project.activity

import androidx.recyclerview.widget.GridLayoutManager

class SelectGridLayoutManager(private val activity: ProjectAnalyseCompareActivity) :
    GridLayoutManager(activity, 3) {

    override fun canScrollVertically(): Boolean {
        return false
    }

}
