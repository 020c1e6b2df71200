/*
 * Callbacks delivering a loaded TeacherDetailModel, possibly null, or a failure message string.
 */
package com.dalrerel.cloudcoach.coach.view

import com.dalrerel.cloudcoach.coach.model.TeacherDetailModel
import com.dalrerel.cloudcoach.comm.view.BaseView

interface TeacherDetailView : BaseView {
    fun onDetailSuccess(t: TeacherDetailModel?)

    fun onDetailFail(t: String?)

}
