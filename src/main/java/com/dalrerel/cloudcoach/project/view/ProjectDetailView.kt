/*
 * Callbacks for loading project detail: a nullable ProjectDetailBean on success, a nullable string
 * on failure.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean

interface ProjectDetailView : BaseView {
    fun onLoadDetailSuccess(t:ProjectDetailBean?)
    fun onLoadDetailFail(t:String?)
}
