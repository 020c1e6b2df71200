/*
 * Creates a RejectedScheduleViewModel for the inherited schedule list, only if no view model is
 * set yet.
 */
package com.dalrerel.cloudcoach.schedule.fragment

import com.dalrerel.cloudcoach.schedule.viewmodel.RejectedScheduleViewModel

class RejectedScheduleListFragment : ScheduleListFragment() {
    override fun initViewModel() {
        if (viewModel == null) {
            viewModel = RejectedScheduleViewModel(this)
        }
    }
}
