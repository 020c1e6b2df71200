/*
 * Callbacks for fetching a project Group, passing a nullable Group on success or a nullable string
 * on failure.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.model.Group

interface ProjectGroupView : BaseView {
    fun onGetProjectGroupSuccess(t: Group?)
    fun onGetProjectGroupFail(t: String?)
}
