/*
 * Callbacks that deliver a loaded DepartmentAndMember result, which may be null, or a failure
 * message.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.person.model.DepartmentAndMember

interface DepartmentView : BaseView{

    fun onLoadComplete(item: DepartmentAndMember?)

    fun onLoadFail(t: String?)
}
