/*
 * Conversation view model that differs from ConversationViewModel only by using a
 * SystemConversationAdapter.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.content.Context
import com.dalrerel.cloudcoach.im.adapter.SystemConversationAdapter

open class SystemConversationViewModel(context: Context) : ConversationViewModel(context) {
    init {
        adapter = SystemConversationAdapter(context)
    }
}
