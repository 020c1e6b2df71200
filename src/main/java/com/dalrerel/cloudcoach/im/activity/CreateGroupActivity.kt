/*
 * Drives group creation as a chain of screens. Opening this screen immediately starts member
 * selection, and the chosen Users are kept in list. The openness screen is then started, and its
 * answer is passed with list to CreateGroupViewModel.createGroup. Any result other than RESULT_OK,
 * from either screen, closes this activity, so a cancelled step ends the whole flow.
 */
package com.dalrerel.cloudcoach.im.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.model.User
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.viewmodel.CreateGroupViewModel
import com.dalrerel.cloudcoach.im.widget.ClickImageView

import io.rong.imlib.model.Conversation

class CreateGroupActivity : BaseActivity() {
    private var title: TextView? = null
    private var createGroupViewModel: CreateGroupViewModel? = null

    private var conversation: Conversation? = null

    /**
     * Holds the members from the selection screen until the openness result arrives. It is cleared
     * on each new selection so that results do not pile up.
     */
    private val list = mutableListOf<User>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_group_activity)
        setStatusBar()
        createGroupViewModel = CreateGroupViewModel(this)
        title = findViewById(R.id.title)
        title?.text = "创建群组"
        findViewById<ClickImageView>(R.id.add)?.setImageResource(R.drawable.group_button)
        val intent = Intent()
        intent.setClass(this@CreateGroupActivity, SelectMemberActivity::class.java)
        // Member selection starts as soon as the screen is created, with no user action. Its
        // answer arrives in onActivityResult under CHOOSE_MEMBER.
        startActivityForResult(intent, Constants.CHOOSE_MEMBER)
        setClickListener()
    }

    private fun setClickListener() {
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener { finish() }
        findViewById<ClickImageView>(R.id.add)?.setOnClickListener {
            // No group exists on this screen until it is created (and the screen then closes), so
            // there is no conversation to show details of; the details screen needs one.
            conversation ?: return@setOnClickListener
            val bundle = Bundle()
            bundle.putParcelable(Constants.CONVERSATION, conversation)
            IntentUtils.startActivity(this, bundle, GroupDetailActivity::class.java)
        }
    }

    // Members are picked first, then the group's openness; the group is created after both.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            finish()
            return
        }
        if (requestCode == Constants.CHOOSE_MEMBER) {
            // Only entries that are User are kept. A missing extra, or anything other than a list,
            // leaves list empty, and the flow still moves on to openness.
            val bundle = data?.extras
            val serializable = bundle?.getSerializable(Constants.SELECT_DATA_KEY)
            list.clear()
            if (serializable is MutableList<*>) {
                serializable.forEach {
                    if (it is User) {
                        list.add(it)
                    }
                }
            }
            val intent = Intent()
            intent.setClass(this, SetGroupOpennessActivity::class.java)
            startActivityForResult(intent, Constants.SET_OPENEAR)
        } else if (requestCode == Constants.SET_OPENEAR) {
            val bundle = data?.extras
            bundle?.let {
                // Openness falls back to 1 when the extra is absent. If the result has no extras
                // at all, no group is created and the screen stays open.
                val int = it.getInt(Constants.OPENEAR, 1)
                createGroupViewModel?.createGroup(list, int)
            }
        }

    }

}
