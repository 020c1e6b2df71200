/*
 * Theme conversation view model that swaps in a SelectConversationAdapter, so setting and reading
 * the selected messages go straight to that adapter, while message search keeps the inherited
 * behaviour.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.content.Context
import com.dalrerel.cloudcoach.im.adapter.SelectConversationAdapter
import io.rong.imlib.model.Message

class SelectThemeContentViewModel(context: Context) : ThemeConversationViewModel(context) {
    init {
        adapter = SelectConversationAdapter(context)
    }

    /**
     * value is unwrapped with !!, so a null message is not accepted.
     */
    override fun setSelectMessageList(value: Message?) {
        (adapter as SelectConversationAdapter).setCurrSelectMessage(value!!)
    }

    override fun getSelectMessageList(): ArrayList<Message> {
        return (adapter as SelectConversationAdapter).getSelectMessageList()
    }

    override fun firstSearchMessage(searchMessage: Message?) {
        super.firstSearchMessage(searchMessage)
    }
}
