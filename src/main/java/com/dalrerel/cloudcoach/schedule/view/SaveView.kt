/*
 * Save callbacks; on success ScheduleAddViewModel passes the re-serialized response JSON as id.
 */
package com.dalrerel.cloudcoach.schedule.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface SaveView : BaseView {
    fun onSaveSuccess(id: String?)

    fun onSaveFail(msg: String?)
}
