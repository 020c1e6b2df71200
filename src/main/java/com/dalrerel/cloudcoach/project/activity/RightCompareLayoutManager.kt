/*
 * A vertical list layout manager for the comparison screen that never allows vertical scrolling.
 */
package com.dalrerel.cloudcoach.project.activity

import androidx.recyclerview.widget.LinearLayoutManager

class RightCompareLayoutManager (private val activity: ProjectAnalyseCompareActivity) :
    LinearLayoutManager(activity) {

    override fun canScrollVertically(): Boolean {
        return false
    }

}
