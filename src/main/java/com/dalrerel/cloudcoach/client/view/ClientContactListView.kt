/*
 * Callbacks for loading a contact list: a ClientContactList that may be null, or a failure
 * message.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.client.model.ClientContactList
import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * Description :联系人列表回调
 */
interface ClientContactListView : BaseView{

    fun onLoadSuccess(t: ClientContactList?)

    fun onLoadFail(t: String?)

}
