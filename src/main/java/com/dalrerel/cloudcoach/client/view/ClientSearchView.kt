/*
 * Callbacks for a search. Success gives a list of ClientOpenItem that may be null, or failure
 * gives a message.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.client.model.ClientOpenItem
import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * Description :搜索回调
 */
interface ClientSearchView : BaseView{

    fun onLoadListSuccess(list: List<ClientOpenItem>?)

    fun onLoadListFail(t: String?)


}
