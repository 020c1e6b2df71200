/*
 * Conversation adapter that, when constructed, installs a SystemMessageBaseProvider and links it
 * back to itself.
 */
package com.dalrerel.cloudcoach.im.adapter

import android.content.Context

import com.dalrerel.cloudcoach.im.provider.SystemMessageBaseProvider

class SystemConversationAdapter(context: Context) : ConversationAdapter(context) {
    init {
        baseMessageProvider = SystemMessageBaseProvider(context)
        baseMessageProvider?.adapter = this
    }
}
