/*
 * Reuses the day report list screen and swaps in MonthReportListViewModel. Because the inherited
 * initView calls getListViewModel, the refresh and load-more listeners drive the month model.
 */
package com.dalrerel.cloudcoach.weekly.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.weekly.viewmodel.DayReportListViewModel
import com.dalrerel.cloudcoach.weekly.viewmodel.MonthReportListViewModel

class MonthReportFragment:DayReportFragment() {

    override fun getListViewModel(): DayReportListViewModel {
        if (viewModel==null){
            viewModel= MonthReportListViewModel(this)
        }
        return viewModel!!
    }
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
    }
}
