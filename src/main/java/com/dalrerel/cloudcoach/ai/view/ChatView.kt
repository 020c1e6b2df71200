/*
 * Callbacks that tell the chat page to show a user or bot message and that a reply has finished.
 */
package com.dalrerel.cloudcoach.ai.view

import com.dalrerel.cloudcoach.ai.Model.ChanDataEntity

/**
 * 聊天页面UI更新接口
 */
interface ChatView {
    fun onAddUserMessage(chatMessage: ChanDataEntity.ChatMessage)
    fun onAddBotMessage(chatMessage: ChanDataEntity.ChatMessage)
    fun onComplete()
}
