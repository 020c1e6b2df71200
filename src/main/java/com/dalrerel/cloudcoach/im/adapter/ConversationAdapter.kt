/*
 * Shows a chat's messages by keeping them in dataList and handing each row's type, the type count
 * and view building to a BaseMessageProvider. init creates that provider and links it back to this
 * adapter. The adapter works out per row whether the previous message is far enough back in time,
 * then passes that to the provider. setConversation and setUserClickListener forward their values
 * to the provider, and do nothing to it while none is set.
 */
package com.dalrerel.cloudcoach.im.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.dalrerel.cloudcoach.im.provider.BaseMessageProvider
import com.dalrerel.cloudcoach.im.provider.UserClickListener
import com.dalrerel.cloudcoach.im.utils.DateUtils
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

/**
 * 1. 集成provider
 * 2. 多种消息类型由provider处理
 */
open class ConversationAdapter(context: Context) : BaseAdapter() {
    @JvmField
    protected var baseMessageProvider: BaseMessageProvider? = null
    private var conversation: Conversation? = null
    val dataList = ArrayList<Message>()

    init {
        init(context)
    }

    /**
     * This runs from the constructor, so an override in a subclass runs before that subclass's own
     * properties are initialised.
     */
    protected open fun init(context: Context) {
        baseMessageProvider = BaseMessageProvider(context)
        baseMessageProvider!!.adapter = this
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(i: Int): Any {
        return dataList[i]
    }

    override fun getItemId(i: Int): Long {
        // Row ids come from the message's messageId rather than its position.
        return dataList[i].messageId.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        val message = dataList[position]
        val itemViewType = baseMessageProvider!!.getItemViewType(message)
        return itemViewType
    }

    override fun getViewTypeCount(): Int {
        return baseMessageProvider!!.typeCount
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val message = dataList[position]
        val isFirstMessage: Boolean
        // Position 0 always passes true. Later rows pass what DateUtils.isShowChatTime returns for
        // this message's sentTime and the previous row's sentTime with 60, and the provider
        // receives that as isFirstMessage.
        isFirstMessage = if (position == 0) {
            true
        } else {
            val message1 = getItem(position - 1) as Message
            DateUtils.isShowChatTime(message.sentTime, message1.sentTime, 60)
        }
        return baseMessageProvider!!.getView(position, convertView, parent, isFirstMessage)
    }

    fun getBaseMessageProvider(): BaseMessageProvider? {
        return baseMessageProvider
    }

    fun setBaseMessageProvider(baseMessageProvider: BaseMessageProvider?) {
        this.baseMessageProvider = baseMessageProvider
    }

    fun getConversation(): Conversation? {
        return conversation
    }

    fun setConversation(conversation: Conversation?) {
        this.conversation = conversation
        // The conversation is stored here and also pushed to the provider, so both stay in step.
        baseMessageProvider?.conversation = conversation
    }

    @JvmName("dataListOf")
    fun getDataList(): ArrayList<Message> {
        return dataList
    }

    fun setUserClickListener(clickListener: UserClickListener?) {
        baseMessageProvider?.userClickListener = clickListener
    }
}
