/*
 * Callbacks for loading client detail. Success always gives a non-null ClientDetailNew, and
 * failure gives a message that may be null.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * Description :客户详情回调
 */
interface ClientDetailView : BaseView{

    fun onDetailLoadSuccess(t: ClientDetailNew)

    fun onDetailLoadFail(t: String?)

}
