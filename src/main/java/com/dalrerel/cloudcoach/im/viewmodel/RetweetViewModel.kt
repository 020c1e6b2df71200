/*
 * Turns the retweet option picked on RetweetActivity into an action: closing the screen, sending a
 * theme message built from the theme conversation's group into the current conversation
 * (optionally with a few recent history lines attached), or opening the forward screen or the
 * content-selection screen. Callers set the current conversation, theme conversation and activity
 * through the setters before calling gotoRetweetFunction, because several branches dereference
 * them with !!. The forward paths end in sendMessageSelection, which turns the retweet type into a
 * ForwardViewModel send type.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.activity.ConversationContentSelectionActivity
import com.dalrerel.cloudcoach.im.activity.RetweetActivity
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.model.ThemeMessageContent
import com.dalrerel.cloudcoach.im.model.User
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage
import io.rong.message.TextMessage

class RetweetViewModel(context: Context) : ViewModel(context) {
    private var retweetActivity: RetweetActivity? = null

    companion object {
        val NONE_TYPE = 0 //不转推
        val THIS_GOUP_NONE_TYPE = 1 //转到本群 - 不显示消息
        val THIS_GOUP_ALL_TYPE = 2 // 转到本群 - 显示所有消息
        val THIS_GOUP_PORTION_TYPE = 3 // 转到本群 - 选择部分记录
        val OTHER_GOUP_NONE_TYPE = 4 //转到其他群 - 不显示消息
        val OTHER_GOUP_ALL_TYPE = 5  //转到其他群 - 显示所有消息
        val OTHER_GOUP_PORTION_TYPE = 6 // 转到其他群 - 选择部分记录
    }

    private var conversation: Conversation? = null //当前会话
    private var themeConversation: Conversation? = null //主题会话
    /**
     * Recomputed on every read from the group matching the theme conversation's target id, so it
     * is null when no such group is found; each read yields a separate object.
     */
    private val themeContent: ThemeMessageContent?
        get() {
            val group: GroupBak = getGroup(themeConversation?.targetId) ?: return null
            return ConvertUtils.group2ThemeMessage(group as Group)
        }

    fun setConversation(conversation: Conversation?) {
        this.conversation = conversation
    }

    fun setThemeConversation(themeConversation: Conversation?) {
        this.themeConversation = themeConversation
    }

    fun setRetweetActivity(retweetActivity: RetweetActivity?) {
        this.retweetActivity = retweetActivity
    }

    /**
     * A null type, or a type with no branch below, matches nothing and leaves the screen open.
     */
    fun gotoRetweetFunction(retweetType: Int?) {
        if (retweetType != null && retweetType == NONE_TYPE) { //不转推
            if (retweetActivity != null) {
                retweetActivity!!.finish()
            }
        } else if (retweetType != null && retweetType == THIS_GOUP_NONE_TYPE) { //转到本群 - 不显示消息
            val messageContent = themeContent
            // Throws if setConversation was never called with a non-null value; a null
            // themeContent still produces a message, just with null content.
            val msg: Message = Message.obtain(conversation!!.targetId, conversation!!.conversationType, messageContent)
            MessageManager.send(msg)

            if (retweetActivity != null) {
                retweetActivity!!.finish()
            }
        } else if (retweetType != null && retweetType == THIS_GOUP_PORTION_TYPE) { //转到本群 - 选择部分记录
            // Requests a count of 2 "RC:TxtMsg" messages from the theme group, anchored at the
            // theme conversation's latest message id; an empty target id and id 0 are passed when
            // no theme conversation is set.
            RongIMClient.getInstance().getHistoryMessages(
                    Conversation.ConversationType.GROUP,
                    themeConversation?.targetId ?: "",
                    "RC:TxtMsg",
                    themeConversation?.latestMessageId ?: 0,
                    2,
                    object : RongIMClient.ResultCallback<List<Message>>() {
                        override fun onSuccess(messages: List<Message>) {
                            val normalInfo: String = getNormalMessage(messages)
                            // Read once into a local so that the extra set on the next line
                            // belongs to the same object that gets sent.
                            val messageContent = themeContent
                            messageContent?.extra = normalInfo
                            val msg = Message.obtain(conversation?.targetId, conversation?.conversationType, messageContent)
                            MessageManager.send(msg)
                            // The success toast follows the send call directly and does not wait
                            // for any send result.
                            ToastUtils.alert(context, "转推成功")
                            if (retweetActivity != null) {
                                retweetActivity!!.finish()
                            }
                        }

                        override fun onError(errorCode: RongIMClient.ErrorCode) {
                            // On failure the activity stays open, so the user can choose again.
                            ToastUtils.alert(context, "转推失败")
                        }
                    })
        } else if (retweetType != null && retweetType == OTHER_GOUP_NONE_TYPE) { //转到其他群 - 不显示消息
            //forward
            sendMessageSelection(themeConversation!!.targetId, retweetType, null)
        } else if (retweetType != null && retweetType == OTHER_GOUP_ALL_TYPE) { //转到其他群 - 显示所有消息
            // Both the none and all options go through sendMessageSelection, which maps each one
            // to its own send type.
            sendMessageSelection(themeConversation!!.targetId, retweetType, null)
        } else if (retweetType != null && retweetType == OTHER_GOUP_PORTION_TYPE) { //转到其他群 - 选择部分记录
            //goto select function
            gotoSelectConversation()
        }
    }

    /**
     * Builds one "name:text" line per text message, or "name:图片信息" per image, joined by newlines;
     * for a text "hi" and then an image, both from user A, the result is "A:hi\nA:图片信息".
     */
    private fun getNormalMessage(messageList: List<Message>?): String {
        if (messageList == null) return ""

        // Declared outside the loop, so a sender missing from the cache inherits the previous
        // sender's name, or an empty name for the first message.
        var userName = ""
        val infoBuilder = StringBuilder()
        for (msgIndex in messageList.indices) {
            // Throws if the user cache was never created.
            val user: User? = Im.instance.userCache!!.getUserByImUserId(messageList[msgIndex].senderUserId)
            if (user != null) {
                userName = user.realname.toString()
            }
            // The separator is added before the type check, so a message that is neither text nor
            // image after earlier content adds only a newline.
            if (infoBuilder.length > 0) infoBuilder.append("\n")
            if (messageList[msgIndex].content is TextMessage) {
                infoBuilder.append(userName + ":" + (messageList[msgIndex].content as TextMessage).content)
            } else if (messageList[msgIndex].content is ImageMessage) {
                infoBuilder.append("$userName:图片信息")
            }
        }
        return infoBuilder.toString()
    }

    private fun gotoSelectConversation() {
        val bundle = Bundle()
        bundle.putParcelable(Constants.THEMECONVERSATION, themeConversation)
        bundle.putParcelable(Constants.CONVERSATION, conversation)
        // Casting context to Activity is required for the result callback, so this view model must
        // be built with an Activity context.
        IntentUtils.startActivityForResult(
                context as Activity, bundle, ConversationContentSelectionActivity::class.java, ConversationContentSelectionActivity.SELECT_PART_CONTENT)
    }

    /**
     * Portion and none map to THEME_SEND_PART, all maps to THEME_SEND_ALL, and any other value
     * keeps NORMAL_SEND; the retweet screen closes right after the forward screen is launched.
     */
    fun sendMessageSelection(themeId: String?, turnPushType: Int?, selectedMessageList: ArrayList<Message>?) {
        var sendType: Int = ForwardViewModel.NORMAL_SEND
        if (turnPushType == OTHER_GOUP_PORTION_TYPE) {
            sendType = ForwardViewModel.THEME_SEND_PART
        } else if (turnPushType == OTHER_GOUP_NONE_TYPE) {
            sendType = ForwardViewModel.THEME_SEND_PART
        } else if (turnPushType == OTHER_GOUP_ALL_TYPE) {
            sendType = ForwardViewModel.THEME_SEND_ALL
        }
        IntentUtils.gotoForward(context, themeId, sendType, selectedMessageList)
        if (retweetActivity != null) {
            retweetActivity!!.finish()
        }
    }
}
