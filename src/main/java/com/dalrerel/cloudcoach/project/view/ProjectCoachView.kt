/*
 * Receives the project details for coaching as a ProjectDetailBean, which may be null, or a
 * failure message.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean

interface ProjectCoachView : BaseView {
    fun onQueryCoachSuccess(data: ProjectDetailBean?)
    fun onQueryCoachFail(t: String?)
}
