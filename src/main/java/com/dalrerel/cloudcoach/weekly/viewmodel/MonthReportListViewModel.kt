/*
 * Reuses the day-report paging, parsing and subscriber, but requests the monthly summary method.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

class MonthReportListViewModel(baseView: BaseView) : DayReportListViewModel(baseView) {

    override fun getMethod(): String {

        return "pp.summery.month_list"

    }

}
