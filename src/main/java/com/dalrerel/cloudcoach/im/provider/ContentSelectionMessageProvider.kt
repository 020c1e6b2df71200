/*
 * Renders chat rows in a multi-select mode and tracks which messages the user has picked. Picks
 * live in selectIdmMap, keyed by message id as a string. Tapping the content view, item2 or the
 * checkbox calls checkedMessage, which toggles the entry and asks the adapter to redraw. On
 * redraw, setCommInfo reads the map to pick the checked or unchecked icon. setCurrSelectMessage
 * adds to the selection from outside, and getSelectedList returns a copy. Rows reuse convertView
 * and attach a ConversationSelectionViewHolder only when inflating.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.model.HistoryMessageContent
import com.dalrerel.cloudcoach.im.model.ThemeMessageContent
import io.rong.imlib.model.Message
import io.rong.message.GroupNotificationMessage
import io.rong.message.ImageMessage
import io.rong.message.NotificationMessage
import io.rong.message.RecallNotificationMessage
import io.rong.message.VoiceMessage

/**
 * 内容选择提供器
 */
class ContentSelectionMessageProvider(
    context: Context,
) : BaseMessageProvider(context) {
     /**
      * Holds the current selection; a message with the same id replaces the earlier entry.
      */
     private  val selectIdmMap= HashMap<String,Message>()

    /**
     * 获取选择的列表
     */
    fun getSelectedList():ArrayList<Message>{
        // Returns a fresh list, so callers may change it without touching the selection; its order
        // follows HashMap iteration, not chat order.
        var list=ArrayList<Message>()
        list.addAll(selectIdmMap.values)
        return list

    }
    /**
     * 设置当前选择消息
     * @param currSelectMessage
     */
    fun setCurrSelectMessage(currSelectMessage:Message?){
        // Only adds or overwrites and never removes, unlike checkedMessage, which toggles; null is
        // ignored.
        currSelectMessage?.let {
            selectIdmMap.put(it.messageId.toString(),it)
        }

    }


    override fun getLeftViewHolder(view: View?, parent: ViewGroup?): View? {
        var convertView=view
        // Inflates only when there is no recycled view; the tag carries the holder that
        // setCommInfo casts back.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                R.layout.comm_selection_left_item_layout,
                parent,
                false
            )
            val viewHolder = ConversationSelectionViewHolder(convertView)
            convertView!!.tag = viewHolder
        }
        return convertView
    }

    override fun getRightViewHolder(view: View?, parent: ViewGroup?): View? {
        var convertView=view
        // Same reuse rule as the left side, with the right-hand layout.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                R.layout.comm_selectiom_right_item_layout,
                parent,
                false
            )
            val viewHolder = ConversationSelectionViewHolder(convertView)
            convertView!!.tag = viewHolder
        }
        return convertView
    }

    override fun setCommInfo(view: View?, message: Message?) {
        // Every bound message except voice is marked read, including the notification types that
        // return just below.
        if(message?.content !is VoiceMessage){
            MessageManager.setMessageRead(message)
        }
        // Notification, group notification and recall messages get no sender, checkbox or click
        // setup.
        if(message?.content is NotificationMessage){
            return
        }
        if(message?.content is GroupNotificationMessage){
            return
        }
        if(message?.content is RecallNotificationMessage){
            return
        }
        // Any exception, such as a tag of another holder type, is printed and the row keeps
        // whatever state it had.
        try {
            val  holder = view?.tag as ConversationSelectionViewHolder
            var name: String? = ""

            // When the sender is not in the user cache, the name shows empty and the head image is
            // left as it was.
            var icn= Im.instance?.userCache?.getUserByImUserId(message?.senderUserId)
            icn?.let {
                name=  it.realname
                PhotoManager.setUserHead(context,holder.head, it.avater)
            }
            holder.name?.text = name

            if(holder.contentView!=null) {
                // The message is stored on the view, so the listener reads the currently bound
                // message after recycling.
                holder.contentView!!.tag = message
                holder.contentView!!.setOnClickListener {
                    checkedMessage(it.tag as Message)
                }
            }
            // Voice, theme and history rows hide the checkbox but keep its space; their content
            // and item2 taps still toggle selection.
            if(message?.content is VoiceMessage){
                holder.checkBox?.visibility = View.INVISIBLE
            }else if(message?.content is ThemeMessageContent) {
                holder.checkBox?.visibility = View.INVISIBLE
            }else if(message?.content is HistoryMessageContent) {
                holder.checkBox?.visibility = View.INVISIBLE
            }else{
                holder.checkBox?.visibility = View.VISIBLE
            }
            // Reset to hidden first because views are reused; the status switch below turns them
            // on again where needed.
            if(holder.sendFailIco!=null) {
                holder.sendFailIco!!.visibility = View.GONE
            }
            if(holder.progressBar!=null) {
                holder.progressBar!!.visibility = View.GONE
            }
                // Only an image that is still SENDING shows progress, and only FAILED shows the
                // fail icon; every other status leaves both hidden.
                when (message?.sentStatus) {
                    null -> {}
                    Message.SentStatus.SENDING -> {
                        if (message?.content is ImageMessage) {
                            holder.progressBar?.visibility = View.VISIBLE
                        }
                    }
                    Message.SentStatus.FAILED -> {
                        holder.sendFailIco?.visibility = View.VISIBLE
                    }
                    Message.SentStatus.SENT -> {
                    }
                    Message.SentStatus.RECEIVED -> {
                    }
                    Message.SentStatus.READ -> {
                    }
                    Message.SentStatus.DESTROYED -> {
                    }
                    Message.SentStatus.CANCELED -> {
                    }
                }

            // The icon reflects map membership on every bind, which keeps recycled rows correct
            // after notifyDataSetChanged.
            if(selectIdmMap.containsKey(message?.messageId.toString())){
                holder.checkBox?.setImageResource(R.mipmap.check_box_ch)
            }else{
                holder.checkBox?.setImageResource(R.mipmap.check_box_unch)
            }
            holder.checkBox?.tag = message
            holder.checkBox?.setOnClickListener {
                checkedMessage(it.tag as Message)
            }
                holder.item2?.setChildClickable(false)
                holder.item2?.tag = message
                holder.item2?.setOnClickListener {
                    checkedMessage(it.tag as Message)
                }
            if(holder.sendFailIco!=null) {
                holder.sendFailIco!!.tag = message
                holder.sendFailIco!!.setOnClickListener {
                    // Tapping the fail icon hands the bound message to MessageManager.send.
                    MessageManager.send(it.tag as Message)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Toggles by id: the first tap on id 42 adds "42", the next removes it. A null message yields
     * key "null" and is never added.
     */
    private fun checkedMessage(message:Message?){
        val key=message?.messageId.toString()
        if(selectIdmMap.containsKey(key)){
            selectIdmMap.remove(key)
        }else{
            message?.let {
                selectIdmMap.put(key,it)
            }
        }
      // Redraws every row so all checkbox icons follow the map.
      adapter?.notifyDataSetChanged()
    }

    override fun setTime(view: View?, message: Message?, needShowTime: Boolean?) {
        // Adds nothing to the base time display.
        super.setTime(view, message, needShowTime)
    }

    /**
     * Left empty, so no menu opens in selection mode.
     */
    override fun showMenu(message: Message?) {
    }

}
