/*
 * Hosts SystemMessageConversationFragment in R.id.body. It passes the fragment the Conversation
 * from the launch extras and uses that conversation's title as the screen header.
 */
package com.dalrerel.cloudcoach.im.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.fragment.SystemMessageConversationFragment
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.widget.ClickImageView
import io.rong.imlib.model.Conversation

/**
 * 系统消息列表
 */
class SystemMessageListActivity : BaseActivity() {

    /**
     * Lazy, so the instance committed in onCreate is the same one that getData later gives the
     * conversation.
     */
    private val systemMessageConversation: SystemMessageConversationFragment by lazy {
        SystemMessageConversationFragment()
    }

    private var conversation: Conversation? = null
    private var title:TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.system_message_list_activity)
        title = findViewById(R.id.title) as TextView?
        findViewById<ClickImageView>(R.id.add)?.visibility = View.GONE
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener({
            finish()
        })

        setStatusBar()
        // commit only schedules the transaction, so getData hands the conversation to the fragment
        // object, which may not be attached yet.
        supportFragmentManager.beginTransaction().replace(
                R.id.body,
                systemMessageConversation
        ).commit()
        getData(intent.getExtras())

    }

    private fun getData(bundle: Bundle?) {

        if (bundle == null) {
            return
        }

        // Without this extra the fragment gets no conversation and the title keeps its layout
        // text.
        val conversationValue = bundle.get(Constants.CONVERSATION)
        if (conversationValue == null) {
            return
        }

        // The cast throws ClassCastException if the stored value is not a Conversation.
        conversation = conversationValue as Conversation?
        systemMessageConversation.setConversation(conversation)
        title?.text = conversation?.getConversationTitle()
    }
}
