/*
 * Paging callbacks with separate success hooks for the first, up and next pages, each given a
 * nullable ScheduleEntity list, and one shared failure hook.
 */
package com.dalrerel.cloudcoach.schedule.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.schedule.model.ScheduleEntity

interface PageView : BaseView {
    fun onFirstPageSuccess(t: List<ScheduleEntity>?)

    fun onUpPageSuccess(t: List<ScheduleEntity>?)

    fun onNextPageSuccess(t: List<ScheduleEntity>?)

    fun onFail(t: String?)
}
