/*
 * Callbacks for loading client types. Success gives a list of ClientTypeEntity that may be null,
 * or failure gives a message.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.client.model.ClientTypeEntity
import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * Description :客户类型列表回调
 */
interface ClientTypeListView : BaseView{

    fun onLoadTypeListSuccess(list: List<ClientTypeEntity>?)

    fun onLoadTypeListFail(t: String?)

}
