/*
 * Receives the loaded strategy suggestion model, which may be null, or a failure message. The
 * method names match ProjectAnalysisProView, but the payload type differs.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisStrategySuggestModel

interface ProjectAnalysisStrategySuggestView : BaseView {

    fun onLoadSuccess(t: ProjectAnalysisStrategySuggestModel?)
    fun onLoadFail(t: String?)

}
