/*
 * Callback pair for a refuse request: success gets the resulting list entry, which may be null,
 * and failure gets a message.
 */
package com.dalrerel.cloudcoach.schedule.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.schedule.model.ScheduleMessageEntity

interface RefuseView : BaseView {
    fun onRefuseSuccess(t: ScheduleMessageEntity.ListEntity?)
    fun onRefuseFail(msg: String?)

}
