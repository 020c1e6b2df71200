/*
 * Callbacks for loading people: a nullable PeopleBean list on success, a nullable string on
 * failure.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.model.PeopleBean

interface ProjectPeopleListView : BaseView {

    fun onLoadSuccess(t: List<PeopleBean>?)
    fun onLoadFail(t: String?)
}
