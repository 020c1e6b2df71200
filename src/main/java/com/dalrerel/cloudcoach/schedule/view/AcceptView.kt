/*
 * Callback pair for an accept request: success gets the resulting list entry, which may be null,
 * and failure gets a message.
 */
package com.dalrerel.cloudcoach.schedule.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.schedule.model.ScheduleMessageEntity

interface AcceptView : BaseView {
    fun onAcceptSuccess(t: ScheduleMessageEntity.ListEntity?)
    fun onAcceptFail(msg: String?)

}
