/*
 * Conversation adapter that uses a ContentSelectionMessageProvider as its message provider, so
 * selection state is held by that provider; this class only installs the provider in init and
 * forwards selection reads and writes to it.
 */
package com.dalrerel.cloudcoach.im.adapter

import android.content.Context

import com.dalrerel.cloudcoach.im.provider.ContentSelectionMessageProvider

import io.rong.imlib.model.Message

import java.util.ArrayList

/**
 * 选择消息记录的adapter
 */
class SelectConversationAdapter : ConversationAdapter {

    constructor(context: Context) : super(context)

    override fun init(context: Context) {
        baseMessageProvider = ContentSelectionMessageProvider(context)
        baseMessageProvider?.adapter = this
    }

    /**
     * The cast throws if baseMessageProvider is null or of another type, so init must have run
     * first.
     */
    fun getSelectMessageList(): ArrayList<Message> {
        return (baseMessageProvider as ContentSelectionMessageProvider).getSelectedList()
    }

    fun setCurrSelectMessage(currSelectMessage: Message?) {
        (baseMessageProvider as ContentSelectionMessageProvider?)!!.setCurrSelectMessage(currSelectMessage)
    }
}
