/*
 * Callbacks for loading GongHai types. Success gives a list of ClientGongHaiTypeEntity that may be
 * null, or failure gives a message.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.client.model.ClientGongHaiTypeEntity
import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * Description :公海回调
 */
interface GongHaiView : BaseView{

    fun loadGongHaiSuccess(t: List<ClientGongHaiTypeEntity>?)

    fun onLoadFail(t: String?)
}
