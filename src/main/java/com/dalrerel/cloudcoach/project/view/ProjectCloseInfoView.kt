/*
 * Receives a project's close details as a ProjectCloseInfoModel, which may be null, or an error
 * message.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.model.ProjectCloseInfoModel

interface ProjectCloseInfoView : BaseView {

    fun onQueryCloseInfoSuccess(data: ProjectCloseInfoModel?)
    fun onQueryCloseInfoFail(msg: String?)
}
