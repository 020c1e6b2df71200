/*
 * Shows weekly plans instead of summaries: it shows the loading state, copies the filter into the
 * view model, and loads plans for startTime.
 */
package com.dalrerel.cloudcoach.weekly.fragment

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.widget.StatusView

open class WeeklyPlanListFragment : WeeklySummaryListFragment (){
    override fun startLoad() {
        if (!isCreated){
            return
        }
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.filterId = filterId
        viewModel.filterType = filterType
        // Both bounds are startTime.
        viewModel.loadPlan(startTime, startTime)
    }

    /**
     * A refresh reuses the filter set by the last startLoad.
     */
    override fun refreshLoad() {
        viewModel.loadPlan(startTime, startTime)
    }
}
