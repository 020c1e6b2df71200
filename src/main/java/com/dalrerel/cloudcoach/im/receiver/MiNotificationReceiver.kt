/*
 * Handles Mi push notification events for the chat app: arrival is only logged, while a click
 * turns the push payload into a chat Message and opens the screen that NotifyManager builds an
 * intent for. The click path parses the push content JSON into MiMessageContent and reads
 * conversation type, target id and sender from its rc block. It then parses appData into PushData
 * and re-serializes its pushData part as the message extra. Any exception along the way is logged
 * and no activity starts.
 */
package com.dalrerel.cloudcoach.im.receiver

import android.content.Context
import com.dalrerel.cloudcoach.im.manager.NotifyManager
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.xiaomi.mipush.sdk.MiPushMessage
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import io.rong.push.RongPushClient
import io.rong.push.platform.mi.MiMessageReceiver

class MiNotificationReceiver : MiMessageReceiver() {
    override fun onNotificationMessageArrived(
        context: Context?,
        miPushMessage: MiPushMessage?
    ) {
        Log.d("**", "onNotificationMessageArrived")
    }

    override fun onNotificationMessageClicked(
        context: Context?,
        miPushMessage: MiPushMessage?
    ) {
        Log.d("**", "onNotificationMessageClicked")
        Log.d("**", JSONExtension.toJSONString(miPushMessage))
        var message: Message? = null
        try {
            val content: String? = miPushMessage?.content
            Log.d("**", "onNotificationMessageClicked$content")
            val messageContent: MiMessageContent = JSONExtension.parseObject(
                content, MiMessageContent::class.java
            )

            // A missing rc block or type leaves coversationTypeInt null, which the when below maps
            // through setValue(0).
            val coversationTypeInt = messageContent.rc?.conversationType?.toInt()
            val tId = messageContent.rc?.tId
            val fromUserId = messageContent.rc?.fromUserId
            var pushContent = messageContent.content
            val appData = messageContent.appData

            // appData is parsed as its own JSON object.
            val appDataJson: PushData = JSONExtension.parseObject(appData, PushData::class.java)

            val pushData = appDataJson.pushData

            val pushDataJson = JSONExtension.toJSONString(pushData)
            Log.d("***************", "pushDataJson：$pushDataJson")

            // Each known type builds a TextMessage from the push text and sets the target id, the
            // sender and the pushData JSON as Message extra; group and system also copy that JSON
            // onto the TextMessage extra.
            when (RongPushClient.ConversationType.setValue(coversationTypeInt ?: 0)) {
                RongPushClient.ConversationType.PRIVATE -> {
                    val privateMessageContent: TextMessage = TextMessage.obtain(pushContent)
                    message =
                        Message.obtain(tId, Conversation.ConversationType.PRIVATE, privateMessageContent)
                    message?.senderUserId = fromUserId
                    message?.extra = pushDataJson
                }

                RongPushClient.ConversationType.GROUP -> {
                    val groupMessageContent: TextMessage = TextMessage.obtain(pushContent)
                    groupMessageContent.extra = pushDataJson
                    message = Message.obtain(tId, Conversation.ConversationType.GROUP, groupMessageContent)
                    message?.senderUserId = fromUserId
                    message?.extra = pushDataJson
                }

                RongPushClient.ConversationType.SYSTEM -> {
                    val systemMessageContent: TextMessage = TextMessage.obtain(pushContent)
                    systemMessageContent.extra = pushDataJson
                    message = Message.obtain(tId, Conversation.ConversationType.SYSTEM, systemMessageContent)
                    message?.senderUserId = fromUserId
                    message?.extra = pushDataJson
                }

                else -> {

                }
            }
            // For any other type, message stays null and is still passed to getNotifyIntent.
            Log.d("**********", "start messageForwardActivity")
            // context is nullable in this callback; with null, nothing is started.
            if (context != null) {
                context.startActivity(NotifyManager.getNotifyIntent(context, message))
            }
        } catch (e: Exception) {
            Log.d("**********", e.message)
        }

    }

}
