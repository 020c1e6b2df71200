/*
 * Callbacks for a name check, each taking a nullable string.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface ProjectPeopleCheckNameView : BaseView {
    fun onCheckNameSuccess(t: String?)
    fun onCheckNameFail(t: String?)
}
