/*
 * Listener told about each conversation as it enters or leaves a selection.
 */
package com.dalrerel.cloudcoach.im.listener

import io.rong.imlib.model.Conversation

interface SelectedChanged {

    /**
     * 添加选中
     */
    fun onAdd(conversation: Conversation)

    /**
     * 移除选中
     */
    fun onRemove(conversation: Conversation)
}
