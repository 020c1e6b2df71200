/*
 * Callbacks for a report flow: a start signal, then success with nullable ProjectDetailBean and
 * ProjectAnalysisDetailBean, or failure with a nullable string.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean

interface ProjectReportView: BaseView {
    fun onReportStart()
    fun onReportSuccess(data: ProjectDetailBean?, t: ProjectAnalysisDetailBean?)
    fun onReportFail(t:String?)
}
