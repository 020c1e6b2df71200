/*
 * Hosts a ConversationListFragment for a group id taken from the launch extras. onCreate reads the
 * id, passes it to a new fragment and commits that fragment into the body container. onNewIntent
 * rereads the id, passes it to the existing fragment and calls the fragment's onResume directly
 * instead of replacing it. On destroy it calls Im.instance.returnMessageCount and prints any
 * exception, so super.onDestroy is still reached.
 */
package com.dalrerel.cloudcoach.im.activity

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentTransaction

import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.fragment.ConversationListFragment
import com.dalrerel.cloudcoach.im.utils.Constants

class ConversationListActivity : BaseActivity() {
    private var groupId: String? = null
    private var conversationListFragment: ConversationListFragment? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.conversation_list_layout)
        getData(getIntent())

        conversationListFragment = ConversationListFragment()
        conversationListFragment?.setGroupId(groupId)
        setStatusBar()
        val transaction: FragmentTransaction =
            supportFragmentManager.beginTransaction()
        transaction.replace(R.id.body, conversationListFragment!!).commit()
    }

    private fun getData(intent: Intent?) {
        val bundle: Bundle? = intent?.extras
        // Null when there are no extras or no GROUP_ID_KEY entry.
        groupId = bundle?.getString(Constants.GROUP_ID_KEY)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        getData(intent)
        conversationListFragment?.setGroupId(groupId)
        conversationListFragment?.onResume()
    }

    override fun onDestroy() {
        try {
            Im.instance.returnMessageCount()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
