/*
 * Finds the GROUP conversation for a group id, first locally, and if that leaves it null, pulls up
 * to 10 remote history messages and asks again. The method blocks its calling thread, polling
 * every 500 ms, until the remote path answers, then returns whatever conversation was found, or
 * null. The callbacks and the polling loop share conversation and syncConversationEnd as their
 * only state.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.content.Context
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class SyncConversationViewModel(context: Context) : ViewModel(context) {

    var conversation: Conversation? = null
    private var syncConversationEnd = false

    fun getConversation(groupId: String?): Conversation? {
        // Reset so a result from an earlier call for another group is not returned.
        conversation = null
        RongIMClient.getInstance().getConversation(
            Conversation.ConversationType.GROUP, groupId,
            object : RongIMClient.ResultCallback<Conversation?>() {
                override fun onSuccess(t: Conversation?) {
                    conversation = t
                }

                override fun onError(e: RongIMClient.ErrorCode?) {
                }
            })

        // This reads conversation right after the local request returns, so it only sees a value
        // if that callback has already run.
        if (conversation == null) {
            syncConversationEnd = false
            // Fetches at most 10 messages older than now. The error callback, or the lookup that
            // follows success, sets syncConversationEnd and ends the wait below.
            RongIMClient.getInstance().getRemoteHistoryMessages(
                Conversation.ConversationType.GROUP, groupId, System.currentTimeMillis(),
                10, object : RongIMClient.ResultCallback<List<Message>>() {
                    override fun onSuccess(messages: List<Message>) {
                        RongIMClient.getInstance().getConversation(
                            Conversation.ConversationType.GROUP, groupId,
                            object : RongIMClient.ResultCallback<Conversation?>() {
                                override fun onSuccess(t: Conversation?) {
                                    conversation = t
                                    syncConversationEnd = true
                                }

                                override fun onError(e: RongIMClient.ErrorCode?) {
                                    syncConversationEnd = true
                                }
                            })
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode) {
                        syncConversationEnd = true
                    }
                })
            // Block until the remote history request and any follow-up lookup have answered
            while (!syncConversationEnd) {
                try {
                    // Polls every 500 ms; an interrupt is logged and the loop keeps waiting.
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
        // Null when neither lookup produced a conversation.
        return conversation
    }
}
