/*
 * Contract for screens that display a possibly null TeacherDetailModel.
 */
package com.dalrerel.cloudcoach.coach

import com.dalrerel.cloudcoach.coach.model.TeacherDetailModel

interface TeacherBind {
    fun bindData(teacherDetailModel: TeacherDetailModel?)
}
