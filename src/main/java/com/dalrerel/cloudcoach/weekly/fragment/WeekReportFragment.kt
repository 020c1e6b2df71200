/*
 * Reuses DayReportFragment's list screen unchanged, but supplies a WeekReportListViewModel that is
 * made on first request.
 */
package com.dalrerel.cloudcoach.weekly.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.weekly.viewmodel.DayReportListViewModel
import com.dalrerel.cloudcoach.weekly.viewmodel.WeekReportListViewModel

class WeekReportFragment : DayReportFragment() {
    /**
     * The model is cached in the inherited field, so every caller shares its paging state.
     */
    override fun getListViewModel(): DayReportListViewModel {
        if (viewModel == null) {
            viewModel = WeekReportListViewModel(this)
        }
        return viewModel!!
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
    }
}
