/*
 * Lists the messages found by a search inside one conversation, in a RecyclerView. Each row shows
 * the sender's avatar and real name, looked up in Im's user cache, and the text of TextMessage
 * content. When the context is an Activity, tapping a row returns that message to the caller as
 * the activity result and finishes the activity. setMessages replaces the items, addMessages
 * appends them, and both notify the whole list.
 */
package com.dalrerel.cloudcoach.im.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.utils.Constants
import io.github.rockerhieu.emojicon.EmojiconTextView
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

class ConversationMessageSearchAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val messagesList: MutableList<Message> = ArrayList()
    private var groupName: String? = ""
    /**
     * A null or empty list leaves the adapter cleared, and the view is still notified.
     */
    fun setMessages(messages: List<Message>?) {
        messagesList.clear()
        if (messages != null && !messages.isEmpty()) {
            messagesList.addAll(messages)
        }
        notifyDataSetChanged()
    }

    fun addMessages(messages: List<Message>) {
        messagesList.addAll(messages)
        notifyDataSetChanged()
    }

    fun initGroupInfo(groupName: String?) {
        this.groupName = groupName
    }

    inner class CollectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var head: ImageView
        var groupName: TextView
        var messageContent: EmojiconTextView
        var messageSearcnItemView: View

        init {
            head = view.findViewById<View>(R.id.head) as ImageView
            groupName = view.findViewById<View>(R.id.groupName) as TextView
            messageContent = view.findViewById<View>(R.id.messageContent) as EmojiconTextView
            messageSearcnItemView = view.findViewById(R.id.messageSearcnItemView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with no parent drops the layout root's own size parameters, so full width and
        // wrapped height are set here by hand.
        val view = LayoutInflater.from(context).inflate(R.layout.conversation_search_item, null)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        view.layoutParams = lp
        return CollectionViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as CollectionViewHolder
        val message = messagesList[position]
        // With no cache or an unknown sender the user is null, so a null avatar is passed and the
        // name is left blank.
        val user = Im.getInstance().userCache?.getUserByImUserId(message.senderUserId)
        PhotoManager.getInstance().setGroupImage(context, holder.head, user?.avater)
        // The name shows the sender's real name, or is blank when there is none.
        holder.groupName.text = if (!TextUtils.isEmpty(user?.realname)) user?.realname else ""
        // Non-text messages get an empty string, because a recycled holder would otherwise keep
        // the previous row's text.
        if (message.content is TextMessage) {
            val tmpMessage = message.content as TextMessage
            holder.messageContent.text = tmpMessage.content
        } else {
            holder.messageContent.text = ""
        }
        // The message is stored as the tag and read back in the listener, so a recycled row that
        // is rebound opens its new message.
        holder.messageSearcnItemView.tag = message
        holder.messageSearcnItemView.setOnClickListener { v ->
            if (context is Activity) {
                val activity = context as Activity
                val message = v.tag as Message
                val bundle = Bundle()
                // The caller gets the message as a Parcelable under the key Constants.MESSAGE,
                // together with RESULT_OK.
                bundle.putParcelable(Constants.MESSAGE, message)
                val intent = Intent()
                intent.putExtras(bundle)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }
    }

    override fun getItemCount(): Int {
        return messagesList.size
    }
}
