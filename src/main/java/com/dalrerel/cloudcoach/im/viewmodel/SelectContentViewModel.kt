/*
 * A conversation view model whose list uses a SelectConversationAdapter, so the adapter keeps the
 * selected messages and the overrides read and write through it. A search first runs the parent's
 * search, then loads the page before it.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.content.Context
import com.dalrerel.cloudcoach.im.adapter.SelectConversationAdapter
import io.rong.imlib.model.Message
import java.util.ArrayList

class SelectContentViewModel(context: Context) : ConversationViewModel(context) {
    init {
        adapter = SelectConversationAdapter(context)
    }
    /**
     * A null message throws here before reaching the adapter.
     */
    override fun setSelectMessageList(v: Message?) {
        (this.adapter as SelectConversationAdapter).setCurrSelectMessage(v!!)
    }
    override fun getSelectMessageList(): ArrayList<Message> {
        return (this.adapter as SelectConversationAdapter).getSelectMessageList()
    }
    override fun firstSearchMessage(searchMessage: Message?) {
        super.firstSearchMessage(searchMessage)
        //检索消息，并且返回搜索请求前一页的数据(第一次是搜索关键字之上的消息)
        getUpPageData()
    }
}
