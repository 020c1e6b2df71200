/*
 * Update callbacks for schedule message lists; ScheduleDetailViewModel uses the separate
 * comm.view.UpdateView, not this one.
 */
package com.dalrerel.cloudcoach.schedule.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.schedule.model.ScheduleMessageEntity

interface UpdateView : BaseView {
    fun onUpdateSuccess(t: List<ScheduleMessageEntity.ListEntity>?)
    fun onUpdateFail(t: String?)

}
