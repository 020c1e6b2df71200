/*
 * Shows conversation-level search results in a RecyclerView. Each row has the conversation's
 * portrait and title, and what else it shows depends on matchCount. It can show the title alone
 * with the keyword highlighted, the title with a count of matching records, or the title with the
 * latest text message and the keyword highlighted in it. keyWord is read at bind time, so it must
 * be set before the rows are bound. Tapping a row opens the conversation through Im.
 */
package com.dalrerel.cloudcoach.im.adapter

import android.content.Context
import android.text.Html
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
import io.github.rockerhieu.emojicon.EmojiconTextView
import io.rong.imlib.model.SearchConversationResult
import io.rong.imlib.model.Conversation
import io.rong.message.TextMessage

class ConversationSearchAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val messagesList: MutableList<SearchConversationResult> = ArrayList()
    /**
     * Only rows bound after a change use the new value, until the list is notified again.
     */
    var keyWord: String? = null
    fun setMessages(list: List<SearchConversationResult>?) {
        messagesList.clear()
        if (list != null && list.isNotEmpty()) {
            messagesList.addAll(list)
        }
        notifyDataSetChanged()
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
        val searchConversationResult = messagesList[position]
        PhotoManager.getInstance()
            .setGroupImage(context, holder.head, searchConversationResult.conversation.portraitUrl)
        val count = searchConversationResult.matchCount
        // When matchCount is -1, the content line is hidden and only the title, with the keyword
        // highlighted, is shown.
        if (count == -1) {
            val data = searchConversationResult.conversation.conversationTitle
            val replace = "<font color='#25b673'>$keyWord</font>"
            // Matching ignores case and only the first hit is wrapped. The inserted text is
            // keyWord as typed, so a title "Team Bob" with the keyword "bob" shows "Team bob" with
            // "bob" in green.
            val newName = data.replaceFirst(keyWord ?: "", replace, true)
            holder.groupName.text = Html.fromHtml(newName)
            holder.messageContent.visibility = View.GONE
        } else if (searchConversationResult.matchCount > 1) {
            val data = searchConversationResult.conversation.conversationTitle
            holder.groupName.text = data
            holder.messageContent.visibility = View.VISIBLE
            holder.messageContent.text = searchConversationResult.matchCount.toString() + "条相关聊天记录"
        } else {
            val data = searchConversationResult.conversation.conversationTitle
            holder.groupName.text = data
            holder.messageContent.visibility = View.VISIBLE
            val message = searchConversationResult.conversation.latestMessage
            // If the latest message is not text, the content line is made visible but left
            // empty.
            if (message is TextMessage) {
                // Both the message and the keyword are HTML-encoded, so characters such as < and &
                // in the message show as text instead of being read as markup, and the keyword
                // still matches. For example, "a<b" becomes "a&lt;b" before the font tag is
                // inserted.
                val messageData = TextUtils.htmlEncode(message.content)
                val encodedKeyWord = TextUtils.htmlEncode(keyWord ?: "")
                val replace = "<font color='#25b673'>$encodedKeyWord</font>"
                val newMessage = messageData.replaceFirst(encodedKeyWord, replace, true)
                holder.messageContent.text = Html.fromHtml(newMessage)
            } else {
                holder.messageContent.text = ""
            }
        }
        // The click opens the conversation: a private one with its user, any other by its group id.
        holder.messageSearcnItemView.setOnClickListener { v ->
            val conversation = searchConversationResult.conversation
            if (conversation.conversationType == Conversation.ConversationType.PRIVATE)
                // A null title is passed as an empty string.
                Im.getInstance().openPrivateConversation(context, conversation.targetId, conversation.conversationTitle ?: "")
            else
                Im.getInstance().gotoConversation(context, conversation.targetId)
        }
    }

    override fun getItemCount(): Int {
        return messagesList.size
    }
}
