/*
 * Callbacks for loading people detail, passing a nullable ProjectPeopleDetailBean on success or a
 * nullable string on failure.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.model.ProjectPeopleDetailBean

interface ProjectPeopleView : BaseView {
    fun onLoadPeopleDetail(t: ProjectPeopleDetailBean?)
    fun onLoadPeopleDetailFail(t: String?)
}
