/*
 * Callbacks for a client list. A first load and a refresh each have their own success and failure.
 * Each success gives a list of ClientItem that may be null.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * Description :客户list回调
 */
interface ClientListView : BaseView{

    fun onLoadListSuccess(list: List<ClientItem>?)

    fun onLoadListFail(t: String?)

    fun onRefreshSuccess(list: List<ClientItem>?)

    fun onRefreshFail(t: String?)

}
