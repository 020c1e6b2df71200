/*
 * Contract each message-type renderer implements to fill a list row's view for one message.
 */
package com.dalrerel.cloudcoach.im.provider

import android.view.View
import android.view.ViewGroup
import io.rong.imlib.model.Message

/**
 * 每个provider的主要职责是对某种特殊消息进行特殊处理
 * 针对一条消息去设置它展现的样式
 */
interface MessageProvider {

    fun setView(message: Message?, view: View?, viewGroup: ViewGroup?)
}
