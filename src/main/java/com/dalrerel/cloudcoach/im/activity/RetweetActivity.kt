/*
 * Shows a retweet screen that hosts one fragment in the body container and hands the user's choice
 * to a view model. Two conversations come from the intent extras, both at creation and on
 * onNewIntent, and are written to saved state and read back, with the saved values taking
 * precedence. The confirm button gives both conversations to the view model and starts the
 * fragment's chosen retweet type. A successful result from the content selection screen carries
 * the picked messages, which are sent to the theme conversation's target before the activity
 * closes. Conversations must be loaded before addFragment runs, because that is when the fragment
 * receives its conversation.
 */
package com.dalrerel.cloudcoach.im.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.fragment.RetweetFragment
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.viewmodel.RetweetViewModel
import com.dalrerel.cloudcoach.im.widget.ClickImageView

import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

/**
 * Description : 转推
 */
class RetweetActivity : BaseActivity() {

    private var retweetViewModel: RetweetViewModel ?= null

    private var conversation: Conversation ?= null
    /**
     * Its targetId is where selected messages are sent in onActivityResult, while conversation is
     * the one given to the fragment.
     */
    private var themeConversation: Conversation ?= null

    private var retweetFragment: RetweetFragment ?= null

    // 标题
    private var title: TextView ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_retweet)
        retweetViewModel = RetweetViewModel(this)
        retweetViewModel?.setRetweetActivity(this)
        getData(intent.extras)
        // Runs after getData, so on recreation the saved conversations replace whatever the extras
        // supplied.
        if (savedInstanceState != null) {
            conversation = savedInstanceState.getParcelable(Constants.CONVERSATION)
            themeConversation = savedInstanceState.getParcelable(Constants.THEMECONVERSATION)
        }
        initView()
        addFragment()

        // 应用栏色
        setStatusBar()
    }

    /**
     * 功能：初始化界面
     */
    private fun initView() {
        title = findViewById(R.id.title)
        // Both branches end with a visible title reading the same text, whatever visibility the
        // layout starts with.
        if (title?.visibility == View.VISIBLE) {
            title?.text = "转推"
        } else {
            title?.visibility = View.VISIBLE
            title?.text = "转推"
        }

        if (findViewById<TextView>(R.id.rightButton)?.visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.rightButton)?.text = "确定"
        } else {
            findViewById<TextView>(R.id.rightButton)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.rightButton)?.text = "确定"
        }
        findViewById<ClickImageView>(R.id.add)?.visibility = View.GONE
        findViewById<ClickImageView>(R.id.search)?.visibility = View.GONE

        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }

        // The fields are read at click time, so conversations changed by onNewIntent are the ones
        // passed on; with no fragment nothing is started.
        findViewById<TextView>(R.id.rightButton)?.setOnClickListener {
            retweetViewModel?.setConversation(conversation)
            retweetViewModel?.setThemeConversation(themeConversation)
            retweetFragment?.let {
                val retweetType = it.getRetweetType()
                retweetViewModel?.gotoRetweetFunction(retweetType)
            }
        }
    }

    private fun addFragment() {
        // The framework restores the fragment it already holds under the same tag.
        val restoredFragment = supportFragmentManager.findFragmentByTag("retweetFragment") as? RetweetFragment
        retweetFragment = restoredFragment ?: RetweetFragment()
        retweetFragment?.setConversation(conversation)
        // A restored fragment is already attached and only gets the conversation again; adding it
        // a second time would place a duplicate in the container.
        if (restoredFragment != null) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.body, retweetFragment!!, "retweetFragment")
        transaction.show(retweetFragment!!)
        transaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Only the partial content selection request is handled; other request codes and
            // results other than RESULT_OK leave the screen open.
            if (requestCode == ConversationContentSelectionActivity.SELECT_PART_CONTENT) {
                val bundle = data?.extras
                val any = bundle?.get(Constants.MESSAGECONTENTLIST)
                any?.let {
                    val messages = ArrayList<Message>()
                    // The cast to List<Message> is unchecked, so a list of another element type
                    // would fail only when its elements are used.
                    messages.addAll(it as List<Message>)
                    retweetFragment?.let {
                        val retweetType = it.getRetweetType()
                        retweetViewModel?.sendMessageSelection(themeConversation?.targetId, retweetType, messages)
                    }
                }
                // Closes the screen even when the result held no message list or the fragment was
                // missing.
                finish()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        getData(intent.extras)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(Constants.CONVERSATION, conversation)
        outState.putParcelable(Constants.THEMECONVERSATION, themeConversation)
    }

    private fun getData(bundle: Bundle?) {
        bundle ?: return
        val conversation = bundle.get(Constants.CONVERSATION)
        val themeConversation = bundle.get(Constants.THEMECONVERSATION)
        // Returning here also skips the theme conversation: extras holding only THEMECONVERSATION
        // leave both fields unchanged, and a value of another type makes the cast throw
        // ClassCastException.
        conversation ?: return
        this.conversation = conversation as Conversation
        themeConversation ?: return
        this.themeConversation = themeConversation as Conversation
    }
}
