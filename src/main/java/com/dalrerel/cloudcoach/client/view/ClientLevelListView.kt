/*
 * Callbacks for loading the client level list. Success gives a list of ClientLevelEntity that may
 * be null, or failure gives a message.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.client.model.ClientLevelEntity
import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * Description :客户等级回调
 */
interface ClientLevelListView : BaseView{

    fun onLoadLevelListSuccess(list: List<ClientLevelEntity>?)

    fun onLoadLevelListFail(t: String?)

}
