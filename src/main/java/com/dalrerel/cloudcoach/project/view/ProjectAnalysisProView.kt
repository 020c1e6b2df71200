/*
 * Receives the loaded ProjectAnalyseProEntity, which may be null, or a failure message for the
 * project analysis.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.model.ProjectAnalyseProEntity

interface ProjectAnalysisProView : BaseView {

    fun onLoadSuccess(t: ProjectAnalyseProEntity?)
    fun onLoadFail(t: String?)

}
