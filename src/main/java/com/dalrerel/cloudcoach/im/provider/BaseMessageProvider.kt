/*
 * Maps each chat message's content class and direction to a provider that fills its list row, and
 * builds the row views for the conversation adapter. The adapter asks getItemViewType for a
 * message's row type, then getView picks the provider and a notice, left or right layout, lets the
 * provider fill it, and adds the time, sender info and send state. Both steps use the same key
 * (content class name plus direction name), so each row type index belongs to one provider. The
 * adapter and conversation properties must be set before rows are built or the long-press menu is
 * used, because getView, showMenu and delete read them.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.activity.ForwardActivity
import com.dalrerel.cloudcoach.im.activity.ThemeEditActivity
import com.dalrerel.cloudcoach.im.adapter.ConversationAdapter
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.model.Favorites
import com.dalrerel.cloudcoach.im.model.FollowMessageContent
import com.dalrerel.cloudcoach.im.model.HistoryMessageContent
import com.dalrerel.cloudcoach.im.model.Menu
import com.dalrerel.cloudcoach.im.model.ProjectReportMessageContent
import com.dalrerel.cloudcoach.im.model.ProjectVoiceMessageContent
import com.dalrerel.cloudcoach.im.model.ThemeConversation
import com.dalrerel.cloudcoach.im.model.ThemeMessageContent
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.DateUtils
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.viewmodel.ForwardViewModel
import com.dalrerel.cloudcoach.im.viewmodel.ThemeViewModel
import com.dalrerel.cloudcoach.im.widget.CenterMenuDialog
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.im.widget.MenuCommand
import io.rong.calllib.message.CallSTerminateMessage
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UnknownMessage
import io.rong.message.GroupNotificationMessage
import io.rong.message.ImageMessage
import io.rong.message.InformationNotificationMessage
import io.rong.message.NotificationMessage
import io.rong.message.RecallNotificationMessage
import io.rong.message.RichContentMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage
import java.sql.SQLException

/**
 *会话内容提供者，可以封装不同的会话内容以及会话内容逻辑
 */
open class BaseMessageProvider constructor(context: Context) {
    companion object {
        /**
         * Fallback key for content classes that are not registered. It is registered last, so its
         * row type index is the highest one.
         */
        val UNKNOWN_KEY = "unknown"
    }

    /**
     * Registered key to provider. Its size is the number of row types.
     */
    private val msgTypeClass = HashMap<String, MessageProvider>()
    /**
     * Registered key to row type index. Every key in msgTypeClass also appears here.
     */
    private var msgType = HashMap<String, Int>()
    /**
     * Used to inflate layouts, show dialogs and toasts, and start activities. Subclasses may
     * replace it.
     */
    var context: Context = context
        protected set
    /**
     * Source of the messages in getView. delete removes messages from its dataList.
     */
    var adapter: ConversationAdapter? = null
    var userClickListener: UserClickListener? = null
    /**
     * Read by showMenu. The forward action dereferences it with !!, so it must be set before that
     * menu item is tapped.
     */
    var conversation: Conversation? = null

    /**
     * Registration order fixes the row type numbers: the 28 class and direction keys get 0 to 27,
     * and UNKNOWN_KEY gets 28. Reordering these calls renumbers the view types the adapter sees.
     */
    init {
        registerMsgType(
            TextMessage::class.java.name + Message.MessageDirection.SEND.name,
            TextMsgProvider(context)
        )
        registerMsgType(
            TextMessage::class.java.name + Message.MessageDirection.RECEIVE.name,
            TextMsgProvider(context)
        )
        registerMsgType(
            ImageMessage::class.java.name + Message.MessageDirection.SEND.name,
            ImageMsgProvider(context)
        )
        registerMsgType(
            ImageMessage::class.java.name + Message.MessageDirection.RECEIVE.name,
            ImageMsgProvider(context)
        )
        // Voice is the only type with a different provider for each direction. Every other pair
        // shares one provider class, registered as two instances.
        registerMsgType(
            VoiceMessage::class.java.name + Message.MessageDirection.SEND.name,
            VoiceRightMsgProvider(context)
        )
        registerMsgType(
            VoiceMessage::class.java.name + Message.MessageDirection.RECEIVE.name,
            VoiceLeftMsgProvider(context)
        )

        registerMsgType(
            RichContentMessage::class.java.name + Message.MessageDirection.SEND.name,
            TextImageMsgProvider(context)
        )
        registerMsgType(
            RichContentMessage::class.java.name + Message.MessageDirection.RECEIVE.name,
            TextImageMsgProvider(context)
        )

        registerMsgType(
            ThemeMessageContent::class.java.name + Message.MessageDirection.SEND.name,
            ThemeMsgProvider(context)
        )
        registerMsgType(
            ThemeMessageContent::class.java.name + Message.MessageDirection.RECEIVE.name,
            ThemeMsgProvider(context)
        )

        registerMsgType(
            ProjectReportMessageContent::class.java.name + Message.MessageDirection.SEND.name,
            ProjectReportMsgProvider(context)
        )
        registerMsgType(
            ProjectReportMessageContent::class.java.name + Message.MessageDirection.RECEIVE.name,
            ProjectReportMsgProvider(context)
        )

        registerMsgType(
            ProjectVoiceMessageContent::class.java.name + Message.MessageDirection.SEND.name,
            ProjectVoiceMsgProvider(context)
        )
        registerMsgType(
            ProjectVoiceMessageContent::class.java.name + Message.MessageDirection.RECEIVE.name,
            ProjectVoiceMsgProvider(context)
        )

        registerMsgType(
            HistoryMessageContent::class.java.name + Message.MessageDirection.SEND.name,
            HistoryMsgProvider(context)
        )
        registerMsgType(
            HistoryMessageContent::class.java.name + Message.MessageDirection.RECEIVE.name,
            HistoryMsgProvider(context)
        )

        registerMsgType(
            NotificationMessage::class.java.name + Message.MessageDirection.SEND.name,
            NoticeMsgProvider(context)
        )
        registerMsgType(
            NotificationMessage::class.java.name + Message.MessageDirection.RECEIVE.name,
            NoticeMsgProvider(context)
        )

        // Uses the same provider class as NotificationMessage, so getView also gives it the notice
        // layout.
        registerMsgType(
            InformationNotificationMessage::class.java.name + Message.MessageDirection.SEND.name,
            NoticeMsgProvider(context)
        )
        registerMsgType(
            InformationNotificationMessage::class.java.name + Message.MessageDirection.RECEIVE.name,
            NoticeMsgProvider(
                context
            )
        )

        registerMsgType(
            CallSTerminateMessage::class.java.name + Message.MessageDirection.SEND.name,
            CallMsgProvider(context)
        )
        registerMsgType(
            CallSTerminateMessage::class.java.name + Message.MessageDirection.RECEIVE.name,
            CallMsgProvider(context)
        )

        registerMsgType(
            GroupNotificationMessage::class.java.name + Message.MessageDirection.SEND.name,
            GroupNoticeMsgProvider(context)
        )
        registerMsgType(
            GroupNotificationMessage::class.java.name + Message.MessageDirection.RECEIVE.name,
            GroupNoticeMsgProvider(context)
        )

        registerMsgType(
            RecallNotificationMessage::class.java.name + Message.MessageDirection.SEND.name,
            RecallMsgProvider(context)
        )
        registerMsgType(
            RecallNotificationMessage::class.java.name + Message.MessageDirection.RECEIVE.name,
            RecallMsgProvider(context)
        )

        registerMsgType(
            FollowMessageContent::class.java.name + Message.MessageDirection.SEND.name,
            FollowMsgProvider(context)
        )
        registerMsgType(
            FollowMessageContent::class.java.name + Message.MessageDirection.RECEIVE.name,
            FollowMsgProvider(context)
        )

        registerMsgType(UNKNOWN_KEY, UnknownMsgProvider(context))
    }

    /**
     * Count of registered keys (29 with the calls above), suitable as the adapter's view type
     * count, since getItemViewType returns 0 to typeCount - 1.
     */
    val typeCount: Int
        get() = msgTypeClass.size

    /**
     * A null name is stored under the empty-string key.
     */
    private fun registerMsgType(messageName: String?, messageProvider: MessageProvider) {
        msgTypeClass[messageName ?: ""] = messageProvider
        // The index is the map size after insertion. For a new key it equals the number of earlier
        // keys: the first call gives 0 and the tenth gives 9. Registering an existing key again
        // does not grow the map, so it would get an index another key already holds.
        msgType[messageName ?: ""] = msgTypeClass.size - 1
    }

    /**
     * Unregistered class names resolve to the unknown provider, so this returns null only if
     * UNKNOWN_KEY itself is absent.
     */
    protected fun getProvider(className: String): MessageProvider? {
        return if (msgTypeClass.containsKey(className)) msgTypeClass[className] else msgTypeClass[UNKNOWN_KEY]
    }

    /**
     * Builds the lookup key, e.g. the TextMessage class name followed by "SEND". With a null
     * message or content, Kotlin's nullable string plus turns nulls into "null", so the key
     * matches nothing and callers fall back to UNKNOWN_KEY.
     */
    protected fun getClassName(message: Message?): String {
        return message?.content?.javaClass?.name + message?.messageDirection?.name
    }

    /**
     * Must agree with getView's choice of layout, because the adapter uses this number to decide
     * which recycled view to pass back in.
     */
    fun getItemViewType(message: Message?): Int {
        val className = getClassName(message)
        return if (msgType.containsKey(className)) {
            msgType[className]!!
        } else msgType[UNKNOWN_KEY]!!
    }

    /**
     * Marks the message read, then wires the sender avatar and name, the long-press menu, and the
     * send state for ordinary bubbles. Any exception in the view part, including a failed holder
     * cast, is printed and ignored. The message is still marked read.
     */
    protected open fun setCommInfo(view: View?, message: Message?) {
        //语音消息不在此处标为已读
        if (message?.content !is VoiceMessage) {
            MessageManager.setMessageRead(message)
        }
        //系统通知消息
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
        if (message?.content is CallSTerminateMessage) {
            return
        }
        try {
            // Requires a view built by getLeftViewHolder or getRightViewHolder, whose tag is a
            // ConversationViewHolder.
            val holder = view?.tag as ConversationViewHolder
            // The sender is looked up in the user cache. If the user is not cached, the name stays
            // empty and is hidden, and the avatar is not reloaded.
            val user = Im.instance.userCache?.getUserByImUserId(message?.senderUserId)
            var realName = ""
            if (user != null) {
                realName = "${user.realname}"
                if (holder.head != null) {
                    PhotoManager.setUserHead(context, holder.head, user.avater)
                }
            }
            if (holder.name != null) {
                holder.name!!.text = realName
                holder.name!!.visibility =
                    if (TextUtils.isEmpty(realName)) View.GONE else View.VISIBLE
            }
            if (holder.contentView != null) {
                // The message is stored on the view so the listener reads the message currently
                // bound to a recycled row, not the one from the first bind.
                holder.contentView!!.tag = message
                holder.contentView!!.setOnLongClickListener { v ->
                    showMenu(v.tag as Message)
                    true
                }
            }
            // The click handlers capture the user looked up for this bind, which may be null, and
            // pass it to the listener unchanged.
            if (holder.head != null) {
                holder.head!!.setOnClickListener {
                    userClickListener?.onClick(user)
                }
                holder.head!!.setOnLongClickListener {
                    userClickListener?.onLongClick(user)
                    true
                }
            }
            // Both indicators are hidden first because recycled rows may still show a previous
            // message's state.
            if (holder.sendFailIco != null) {
                holder.sendFailIco!!.visibility = View.GONE
            }
            if (holder.progressBar != null) {
                holder.progressBar!!.visibility = View.GONE
            }
            // Only an image that is still sending shows progress. A failed message of any type
            // shows the fail icon. Other statuses leave both hidden.
            when (message?.sentStatus) {
                Message.SentStatus.SENDING -> {
                    if (message.content is ImageMessage) {
                        holder.progressBar?.visibility = View.VISIBLE
                    } else {
                        holder.progressBar?.visibility = View.GONE
                    }
                }
                Message.SentStatus.FAILED -> {
                    holder.sendFailIco?.visibility = View.VISIBLE
                }
                else -> {}
            }
            // Tapping the fail icon resends the message stored in its tag, reconnecting first when
            // the client is not connected.
            holder.sendFailIco?.tag = message
            holder.sendFailIco?.setOnClickListener { v ->
                val rongIM = RongIM.getInstance()
                if (rongIM.currentConnectionStatus != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    LoadingDialog.getInstance(context).show()
                    // The loading dialog stays until the connect callback runs. On success the
                    // message is sent. On error only a "连接失败" toast is shown and nothing is sent.
                    Im.instance.getImClient()?.imService?.connect(object : RongIMClient.ConnectCallback() {
                        override fun onSuccess(t: String?) {
                            LoadingDialog.getInstance().dismiss()
                            val msg = v.tag as Message
                            MessageManager.send(msg)
                        }

                        override fun onError(e: RongIMClient.ConnectionErrorCode?) {
                            LoadingDialog.getInstance().dismiss()
                            ToastUtils.alert(context, "连接失败")
                        }

                        override fun onDatabaseOpened(code: RongIMClient.DatabaseOpenStatus?) {
                        }

                    })
                } else {
                    val msg = v.tag as Message
                    MessageManager.send(msg)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Saves the message as a favorite, using the message id as the favorite id and the encoded
     * content as its body. Only SQLException is caught.
     */
    fun collection(message: Message) {
        try {
            val favorites = Favorites()
            favorites.id = message.messageId
            favorites.content = message.content.encode()
            // Only text and image object names set a content type. Other messages are saved with
            // whatever default Favorites holds.
            if (message.objectName.equals("RC:TxtMsg", true)) {
                favorites.contentType = Constants.ITEM_TYPE_TEXT
            } else if (message.objectName.equals("RC:ImgMsg", true)) {
                favorites.contentType = Constants.ITEM_TYPE_IMG
            }
            favorites.senderUserId = message.senderUserId
            favorites.savetime = System.currentTimeMillis()
            Im.instance.dataBaseManager?.getDao(Favorites::class.java)?.createIfNotExists(favorites)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the long-press menu in a fixed order: text actions or image topic, forward, delete,
     * recall, more. Only the items whose conditions hold are added.
     */
    protected open fun showMenu(message: Message?) {
        val centerMenuDialog = CenterMenuDialog(context)
        if (message?.content is TextMessage) {
            val text = (message.content as TextMessage).content
            // Turning text into a topic is offered only outside a ThemeConversation. Copy is
            // offered for every text message.
            if (conversation !is ThemeConversation) {
                val menuItem1 = Menu.Builder().setCaption("转为话题")
                    .setMenuCommand(object : MenuCommand {
                        override fun onClick() {
                            ThemeViewModel(context).createTheme(message.targetId, text)
                        }
                    })
                    .build()
                centerMenuDialog.addMenu(menuItem1)
            }
            val menuItem = Menu.Builder().setCaption("复制")
                .setMenuCommand(object : MenuCommand {
                    override fun onClick() {
                        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cmb.primaryClip = ClipData.newPlainText("content", text)
                        ToastUtils.alert(context, "内容已经复制")
                    }
                })
                .build()
            centerMenuDialog.addMenu(menuItem)
        }
        // Image topics open the theme editor with the message and conversation, so a conversation
        // must be set.
        if (message?.content is ImageMessage && conversation != null) {
            val menuItem = Menu.Builder().setCaption("转为话题")
                .setMenuCommand(object : MenuCommand {
                    override fun onClick() {
                        val bundle =  Bundle()
                        bundle.putParcelable(Constants.MESSAGE, message)
                        bundle.putParcelable(Constants.CONVERSATION, conversation)
                        IntentUtils.startActivity(context, bundle, ThemeEditActivity::class.java)
                    }
                })
                .build()
            centerMenuDialog.addMenu(menuItem)
        }
        // Theme messages get neither forward nor "更多". Every other message gets both.
        if (message?.content is ThemeMessageContent) {

        } else {
            val forwardMenu = Menu.Builder().setCaption("转发")
                .setMenuCommand(object : MenuCommand {
                    override fun onClick() {
                        val list = arrayListOf<Message>()
                        if (message != null) {
                            list.add(message)
                        }
                        // Forwards a one-element list, or an empty list if message is null, from
                        // the current conversation's target.
                        IntentUtils.gotoForward(context, conversation!!.targetId, ForwardViewModel.NORMAL_SEND, list)
                    }
                })
                .build()
            centerMenuDialog.addMenu(forwardMenu)
        }

        val deleteMenu = Menu.Builder().setCaption("删除")
            .setMenuCommand(object : MenuCommand {
                override fun onClick() {
                    delete(message)
                }

            })
            .build()
        centerMenuDialog.addMenu(deleteMenu)

        // Recall needs a message that is not overtime and was sent by the current IM user,
        // compared ignoring case. A null sentTime is checked as 0.
        if (!DateUtils.isMessageOvertime(message?.sentTime?:0) && message?.senderUserId.equals(Im.instance.preference!!.imUserId, true)) {
            centerMenuDialog.addMenu(
                Menu.Builder().setCaption("撤回").setMenuCommand(object : MenuCommand {
                    override fun onClick() {
                        MessageManager.recallMessage(message)
                    }
                }).build()
            )
        }
        if (message?.content !is ThemeMessageContent) {
            val menuMore = Menu.Builder().setCaption("更多")
                .setMenuCommand(object : MenuCommand {
                    override fun onClick() {
                        val bundle = Bundle()
                        bundle.putParcelable(Constants.CONVERSATION, conversation)
                        bundle.putParcelable(Constants.MESSAGE, message)
                        IntentUtils.startActivity(context, bundle, ForwardActivity::class.java)
                    }
                })
                .build()
            centerMenuDialog.addMenu(menuMore)
        }
        centerMenuDialog.show()
    }

    /**
     * Deletes one message from the IM store and, on success, from the adapter list. A null message
     * sends id 0.
     */
    private fun delete(message: Message?) {
        val messageIds = intArrayOf(message?.messageId?:0)
        val listener: RongIMClient.ResultCallback<Boolean> = object : RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(aBoolean: Boolean?) {
                // List removal and refresh run only in the success callback, so a failed delete
                // leaves the row shown.
                adapter?.dataList?.let {
                    it.remove(message)
                }
                adapter?.notifyDataSetChanged()
                ToastUtils.alert(context, "删除成功")
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                ToastUtils.alert(context, "删除失败")
            }
        }
        RongIMClient.getInstance().deleteMessages(messageIds, listener)
    }

    /**
     * Builds one row: chooses the layout from the provider type and direction, lets the provider
     * fill it, then adds time and common info. A null position reads item 0. The cast assumes the
     * adapter holds Message items.
     */
    open fun getView(position: Int?, view: View?, parent: ViewGroup?, needShowTime: Boolean?): View? {
        val message = adapter?.getItem(position?:0) as Message
        var resultView: View? = null
        // UnknownMessage content always uses the notice layout and unknown provider, and gets no
        // time and no common info.
        if (message.content is UnknownMessage) {
            resultView = getNoticeViewHolder(view, parent)
            val provider = getProvider(UNKNOWN_KEY)
            provider?.setView(message, resultView, parent)
        } else {
            val provider = getProvider(getClassName(message))
            // Notice-style providers share the notice layout. Other messages go right when sent
            // and left when received.
            resultView = if (provider is GroupNoticeMsgProvider || provider is NoticeMsgProvider
                || provider is RecallMsgProvider || provider is UnknownMsgProvider || provider is CallMsgProvider) {
                getNoticeViewHolder(view, parent)
            } else if (message.messageDirection == Message.MessageDirection.SEND) {
                getRightViewHolder(view, parent)
            } else {
                getLeftViewHolder(view, parent)
            }
            provider?.setView(message, resultView, parent)
            // Time is applied after the provider fills the view, and its visibility follows
            // needShowTime, where null counts as false.
            setTime(resultView, message, needShowTime)
            // CallMsgProvider is not excluded here. setCommInfo marks its message read and then
            // returns at the CallSTerminateMessage check.
            if (provider !is GroupNoticeMsgProvider && provider !is NoticeMsgProvider
                && provider !is RecallMsgProvider && provider !is UnknownMsgProvider) {
                setCommInfo(resultView, message)
            }
        }
        return resultView
    }

    /**
     * Formats sentTime (0 when null) and hides the label unless needShowTime is true. It casts the
     * view's tag to ConversationViewHolder.
     */
    protected open fun setTime(view: View?, message: Message?, needShowTime: Boolean?) {
        val holder = view?.tag as ConversationViewHolder
        val time = DateUtils.getConversationFormatDate(message?.sentTime?:0, context)
        holder.time?.text = time
        holder.time?.visibility = if (needShowTime == true) View.VISIBLE else View.GONE
    }

    /**
     * Inflates only when the adapter has no view to recycle. A recycled view keeps its existing
     * tag, so it must come from the same row type.
     */
    protected open fun getLeftViewHolder(view: View?, parent: ViewGroup?): View? {
        var resultView = view
        if (resultView == null) {
            resultView = LayoutInflater.from(context).inflate(R.layout.comm_left_item_layout, parent, false)
            val viewHolder = ConversationViewHolder(resultView)
            resultView?.tag = viewHolder
        }
        return resultView
    }

    /**
     * Same recycling rule as the bubble layouts, but with the notice layout and a NoticeViewHolder
     * tag.
     */
    protected fun getNoticeViewHolder(view: View?, parent: ViewGroup?): View? {
        var resultView = view
        if (resultView == null) {
            resultView = LayoutInflater.from(context).inflate(R.layout.notice_msg_item, parent, false)
            val viewHolder = NoticeViewHolder(resultView)
            resultView?.tag = viewHolder
        }
        return resultView
    }

    // 得到显示右边对话气泡的视图
    protected open fun getRightViewHolder(view: View?, parent: ViewGroup?): View? {
        // Right bubbles are used for messages whose direction is SEND.
        var resultView = view
        if (resultView == null) {
            resultView = LayoutInflater.from(context).inflate(R.layout.comm_right_item_layout, parent, false)
            val viewHolder = ConversationViewHolder(resultView)
            resultView?.tag = viewHolder
        }
        return resultView
    }
}
