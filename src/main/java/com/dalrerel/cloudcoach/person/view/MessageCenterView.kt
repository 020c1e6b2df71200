/*
 * A single callback that delivers a non-null MessageCenterItem list. No failure callback is
 * declared here.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.model.MessageCenterItem
import com.dalrerel.cloudcoach.comm.view.BaseView

interface MessageCenterView : BaseView {

    fun onLoadComplete(list: List<MessageCenterItem>)

}
