/*
 * Lets the user pick messages from a conversation and returns them to the calling screen as an
 * activity result. onCreate reads the conversation and theme conversation from the launch extras,
 * and a saved-state value replaces the extras value when one is present. It then sets up the
 * header and attaches a selection fragment that is given the theme conversation. Tapping the right
 * header button takes the fragment's selected list and returns it with RESULT_OK before finishing.
 * The back button finishes without setting a result.
 */
package com.dalrerel.cloudcoach.im.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentTransaction

import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.fragment.ConversationContentSelectionFragment
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.widget.ClickImageView

import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

import java.io.Serializable
import java.util.ArrayList

class ConversationContentSelectionActivity: BaseActivity() {

    /**
     * Holds the list last taken from the fragment; each confirm tap replaces it rather than adding
     * to it.
     */
    private var selectMessageList: ArrayList<Message>? = null

    private var conversationContentSelectionFragment: ConversationContentSelectionFragment? = null

    private var conversation : Conversation? = null
    /**
     * This is the value handed to the fragment, so getData must run before showFragmentTab for the
     * fragment to receive it.
     */
    private var themeConversation : Conversation? = null

    private var title: TextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation_content_selection)
        // Runs before the saved-state check so that restored values, when present, take precedence
        // over the launch extras.
        getData(intent.extras)
        if (savedInstanceState != null) {
            conversation = savedInstanceState.getParcelable(Constants.CONVERSATION) ?: conversation
            themeConversation = savedInstanceState.getParcelable(Constants.THEMECONVERSATION) ?: themeConversation
        }
        setStatusBar()
        // The fragment is attached last, after getData and any restored state have set
        // themeConversation.
        initView()
        showFragmentTab()
    }

    private fun  initView() {
        title = findViewById(R.id.title)
        // The title field is looked up on the line above first, because setStatusBarContent writes
        // through it and would skip the title while it is null.
        setStatusBarContent("转推", "确定")
        findViewById<ClickImageView>(R.id.add)?.visibility = View.GONE
        findViewById<ClickImageView>(R.id.search)?.visibility = View.GONE
        var backButton = findViewById<ClickImageView>(R.id.backButton)
        backButton?.setOnClickListener { finish() }
        var rightButton = findViewById<TextView>(R.id.rightButton)
        rightButton?.setOnClickListener {
            if (selectMessageList != null) {
                selectMessageList?.clear()
            }
            // If the fragment is null, the field becomes null and a null list is sent back.
            selectMessageList = conversationContentSelectionFragment?.getSelectMessageList()
            backDateLastActivity(selectMessageList)
        }
    }

    private fun backDateLastActivity(selectMessageList: ArrayList<Message>?) {
        var intent = Intent()
        var bundle = Bundle()
        // A null list is stored as a null extra under MESSAGECONTENTLIST; the caller still
        // receives RESULT_OK.
        bundle.putSerializable(Constants.MESSAGECONTENTLIST, selectMessageList as Serializable?)
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun showFragmentTab() {
        val transaction: FragmentTransaction =
            supportFragmentManager.beginTransaction()
        replaceFragmentTab(transaction)
    }

    private fun replaceFragmentTab(transaction: FragmentTransaction) {
        // Reuses any existing fragment instance and sets the theme conversation on it again on
        // every call.
        if (conversationContentSelectionFragment == null) {
            conversationContentSelectionFragment = ConversationContentSelectionFragment()
        }
        conversationContentSelectionFragment?.setConversation(themeConversation)
        transaction.replace(
            R.id.body, conversationContentSelectionFragment!!,
            "conversationContentSelectionFragment"
        )
        transaction.commit()
    }

    private fun setStatusBarContent(titleText: String, rightButtonText: String) {
        title?.visibility = View.VISIBLE
        title?.text = titleText
        findViewById<TextView>(R.id.rightButton)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.rightButton)?.text = rightButtonText
    }

    /**
     * Only the fields are refreshed here; showFragmentTab is not rerun, so the fragment keeps the
     * theme conversation it was first given.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        getData(intent.extras)
    }

    /**
     * Returns early when the bundle or the conversation entry is missing, so existing fields stay
     * as they were, and the theme conversation is only read when a conversation is also present.
     */
    private fun getData(bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        val cover = bundle[Constants.CONVERSATION]
        val themeConversation = bundle[Constants.THEMECONVERSATION]
        if (cover == null) {
            return
        }
        conversation = cover as Conversation?
        if (themeConversation == null) {
            return
        }
        this.themeConversation = themeConversation as Conversation?
    }

    companion object {
        val SELECT_PART_CONTENT = 2182
    }
}
