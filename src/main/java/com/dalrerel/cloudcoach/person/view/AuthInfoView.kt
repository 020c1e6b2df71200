/*
 * Callbacks that report a loaded AuthInfoItem list, which may be null, or a failure text.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.person.model.AuthInfoItem

interface AuthInfoView : BaseView{

    fun onLoadComplete(item: List<AuthInfoItem>?)

    fun onLoadFail(t: String?)
}
