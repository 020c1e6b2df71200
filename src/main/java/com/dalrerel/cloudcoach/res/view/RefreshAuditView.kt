/*
 * Generic callback reporting a refreshed audit result of type T, or a failure message.
 */
package com.dalrerel.cloudcoach.res.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface RefreshAuditView<T> : BaseView{

    fun refreshAuditComplete(t: T?)

    fun refreshAuditFail(t: String?)

}
