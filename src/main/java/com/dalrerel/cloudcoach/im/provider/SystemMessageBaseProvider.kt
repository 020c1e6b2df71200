/*
 * Builds list rows for the system-message conversation on top of BaseMessageProvider. getView
 * takes the message at an adapter position, picks the provider registered for its content class,
 * and chooses a notice row or a system-message row. It then lets the provider fill the row and
 * applies the time. For non-notice rows, setCommInfo marks the message read and attaches a
 * long-press listener whose dialog deletes it through RongIMClient.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.model.Menu
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.CenterMenuDialog
import com.dalrerel.cloudcoach.im.widget.MenuCommand
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import io.rong.imlib.model.UnknownMessage
import io.rong.message.GroupNotificationMessage
import io.rong.message.InformationNotificationMessage
import io.rong.message.NotificationMessage
import io.rong.message.RecallNotificationMessage
import io.rong.message.VoiceMessage

/**
 * 系统消息
 */
open class SystemMessageBaseProvider(context: Context) : BaseMessageProvider(context) {
    private var maxWidth: Int? = null
    override fun setCommInfo(view: View?, message: Message?) {
        // Every message except a voice message is marked read here.
        if (message?.content !is VoiceMessage) {
            MessageManager.setMessageRead(message)
        }
        // Notification, group notification, recall and information contents stop here after being
        // marked read, so they never get the delete menu.
        if (message?.content is NotificationMessage) {
            return
        }
        if (message?.content is GroupNotificationMessage) {
            return
        }
        if (message?.content is RecallNotificationMessage) {
            return
        }
        if (message?.content is InformationNotificationMessage) {
            return
        }
        try {
            // The tag must hold a ConversationViewHolder. Any exception in this block is printed,
            // and no listener is attached.
            val viewHolder = view?.tag as ConversationViewHolder
            if (viewHolder.contentView != null) {
                // Storing the message on the view lets the listener read whichever message the
                // recycled row shows now.
                viewHolder.contentView?.tag = message
                viewHolder.contentView?.setOnLongClickListener(View.OnLongClickListener { v ->
                    val localMessage = v.tag as Message
                    showMenu(localMessage)
                    true
                })
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun showMenu(message: Message?) {
        val centerMenuDialog = CenterMenuDialog(context)
        centerMenuDialog.addMenu(Menu.Builder().setCaption("删除").setMenuCommand(object : MenuCommand {

            override fun onClick() {
                delete(message)
            }

        }).build())
        centerMenuDialog.show()
    }

    private fun delete(message: Message?) {
        val msgIds = IntArray(1)
        // Deletion is by local message id, and a null message yields id 0.
        msgIds[0] = message?.messageId ?: 0
        RongIMClient.getInstance().deleteMessages(msgIds, object : RongIMClient.ResultCallback<Boolean>() {

            // The list and view change only after the client reports success. On failure only an
            // error toast is shown.
            override fun onSuccess(aBoolean: Boolean?) {
                if (adapter?.dataList != null) {
                    adapter?.dataList?.remove(message)
                }
                adapter?.notifyDataSetChanged()
                ToastUtils.alert(context, "删除成功")
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                ToastUtils.alert(context, "删除失败")
            }
        })

    }

    init {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        maxWidth = wm.defaultDisplay.width * 0
    }

    override fun getView(position: Int?, view: View?, parent: ViewGroup?, needShowTime: Boolean?): View? {
        // A null position falls back to item 0. The item must be a Message, or the cast throws.
        val message = adapter?.getItem(position ?: 0) as Message

        // Unknown content always goes to the provider under UNKNOWN_KEY in a notice row, without
        // time or common info.
        if (message.content is UnknownMessage) {
            val noticeViewHolder = getNoticeViewHolder(view, parent)
            val unknownMsgProvider = getProvider(BaseMessageProvider.UNKNOWN_KEY)
            unknownMsgProvider?.setView(message, noticeViewHolder, parent)
            return noticeViewHolder
        }

        val currentView: View?
        val className = getClassName(message)
        // A null provider still yields a system row that gets time and common info.
        val provider = getProvider(className)

        // These four providers draw text-only notices, so they take the notice layout.
        currentView = if (provider is GroupNoticeMsgProvider
                || provider is NoticeMsgProvider
                || provider is RecallMsgProvider
                || provider is UnknownMsgProvider)
            getNoticeViewHolder(view, parent)
        else
            getViewHolder(view, parent)


        provider?.setView(message, currentView, parent)
        //只真对于显示时间
        setTime(currentView, message, needShowTime)
        if (provider is GroupNoticeMsgProvider
                || provider is NoticeMsgProvider
                || provider is RecallMsgProvider
                || provider is UnknownMsgProvider) {
            //通知类消息不设置公共信息
        } else {
            setCommInfo(currentView, message)
        }
        return currentView
    }

    /**
     * A recycled view is returned as it is. Otherwise the system layout is inflated and given a
     * ConversationViewHolder tag, which providers and setCommInfo read back.
     */
    private fun getViewHolder(view: View?, parent: ViewGroup?): View? {
        var current = view
        if (current == null) {
            val layout = R.layout.comm_system_message_item_layout
            current = LayoutInflater.from(context).inflate(layout, parent, false)
            val holder = ConversationViewHolder(current)
            current?.tag = holder
        }

        return current
    }

}
