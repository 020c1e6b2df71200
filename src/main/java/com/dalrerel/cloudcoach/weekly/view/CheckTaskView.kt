/*
 * Reports a task check as a WeeklyTypeEntity on success, or a message on failure.
 */
package com.dalrerel.cloudcoach.weekly.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.weekly.entity.WeeklyTypeEntity

interface CheckTaskView : BaseView {
    fun onCheckSuccess(data: WeeklyTypeEntity);
    fun onCheckFail(msg: String);
}
