/*
 * Callbacks for loading a mutable list of ProjectProcessBean and for committing, each with its own
 * failure method taking a nullable string.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.model.ProjectProcessBean

interface ProjectProcessEditView : BaseView {
    fun onLoadSuccess(t: MutableList<ProjectProcessBean>?)
    fun onCommitFail(t: String?)
    fun onCommitSuccess()
    fun onLoadFail(t: String?)


}
