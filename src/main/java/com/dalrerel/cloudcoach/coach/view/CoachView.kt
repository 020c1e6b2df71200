/*
 * Callbacks for a coaching screen: the result of a time check, with a message on failure, and of
 * loading a project list, which may be null.
 */
package com.dalrerel.cloudcoach.coach.view

import com.dalrerel.cloudcoach.comm.model.ProjectItem
import com.dalrerel.cloudcoach.comm.view.BaseView

interface CoachView : BaseView {

  fun onCheckTimeFail(msg: String?)

  fun onCheckTimePass()

  fun onProjectListSuccess(list: MutableList<ProjectItem>?)

  fun onProjectListFail(msg: String?)
}
