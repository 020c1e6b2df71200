/*
 * Reports the department statistics load as a WeeklyStatisticsDepEntity, or a failure text; both
 * may be null.
 */
package com.dalrerel.cloudcoach.weekly.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.weekly.entity.WeeklyStatisticsDepEntity

interface WeeklyStatisticsDepListView : BaseView {
    fun onLoadSuccess(t: WeeklyStatisticsDepEntity?);
    fun onLoadFail(t: String?);
}
