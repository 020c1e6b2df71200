/*
 * A vertical LinearLayoutManager for the edit list, with auto-measure and vertical scrolling both
 * reported as enabled.
 */
package com.dalrerel.cloudcoach.project.activity

import androidx.recyclerview.widget.LinearLayoutManager

class ProjectProcessSimpleEditLayoutManager(activity: ProjectProcessSimpleEditActivity): LinearLayoutManager(activity){

    override fun isAutoMeasureEnabled(): Boolean {
        return true
    }

    override fun canScrollVertically(): Boolean {
        return true
    }

}
