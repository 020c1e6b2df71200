/*
 * Callbacks that deliver loaded DepartmentAndMember data or a failure message, plus a signal that
 * a transfer succeeded.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.person.model.DepartmentAndMember

interface DepSelectedView : BaseView {

    fun onLoadComplete(item: DepartmentAndMember?)

    fun onLoadFail(t: String?)

    fun onTransferSuccess()
}
