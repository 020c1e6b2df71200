/*
 * Callbacks for a copy result, each taking a nullable string.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface ProjectCopyView : BaseView {

    fun onCopySuccess(t: String?)
    fun onCopyFail(t: String?)
}
