/*
 * Callbacks for the extra actions on a client detail. Success and failure each carry a string, and
 * a separate success carries a ClientSendBackItem.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.client.model.ClientSendBackItem
import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * Description :客户详情更多回调
 */
interface ClientDetaiMorelView : BaseView{

    fun onDoSuccess(t: String?)

    fun onDoFail(t: String?)

    fun onDoBeforeSuccess(t: ClientSendBackItem?)

}
