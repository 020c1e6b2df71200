/*
 * Callbacks for the participant list request. Success gives a ClientParticipantList that may be
 * null, and failure gives a message.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.client.model.ClientParticipantList
import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * Description:参与人接口请求回调
 */

interface ClientParticipantListView :BaseView{
    fun onLoadSuccess(t: ClientParticipantList?)

    fun onLoadFail(t:String?)
}
