/*
 * Callbacks for closing and reopening a project. The close statuses arrive as ProjectStatusEntity
 * items. Close and reopen each report success with an id or failure with a message.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.model.ProjectStatusEntity

interface ProjectCloseView : BaseView {
    fun onQueryCloseStatusSuccess(data: List<ProjectStatusEntity>?)
    fun onQueryCloseStatusFail(msg: String?)
    fun onCLoseSuccess(id: String?)
    fun onCLoseFail(msg: String?)
    fun onReopenSuccess(id: String?)
    fun onReopenFail(msg: String?)
}
