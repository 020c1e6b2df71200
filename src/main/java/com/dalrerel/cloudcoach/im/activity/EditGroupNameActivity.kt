/*
 * Lets the user rename a group. The current name and the Conversation arrive in the launching
 * Intent's extras, and the text field is prefilled with the name. Pressing the right-hand button
 * sends the field's text, with the conversation's targetId, to
 * GroupDetailViewModel.modifyGroupName. A text watcher keeps a length counter and the clear button
 * in step with the field.
 */
package com.dalrerel.cloudcoach.im.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.viewmodel.GroupDetailViewModel
import com.dalrerel.cloudcoach.im.widget.ClickImageView

import io.rong.imlib.model.Conversation

public class EditGroupNameActivity : BaseActivity() {
    private var title: TextView? = null
    private var conversation: Conversation? = null
    private var name: String = ""
    private var groupDetailViewModel: GroupDetailViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_group_name)
        setStatusBar()
        groupDetailViewModel = GroupDetailViewModel(this)
        intent.extras?.let {
            name = it.getString(Constants.NAME, "")
            // The extras must hold a Conversation under Constants.CONVERSATION, because the cast
            // to a non-null type throws on null or on another type.
            conversation = it.get(Constants.CONVERSATION) as Conversation
        }
        title = findViewById(R.id.title)
        findViewById<ClickImageView>(R.id.add)?.visibility = View.GONE
        findViewById<TextView>(R.id.rightButton)?.text = "完成"
        title?.text = "群组名称"
        // The clear button starts visible only when there is a name to clear.
        if (!TextUtils.isEmpty(name)) {
            findViewById<EditText>(R.id.name_edit_text)?.setText(name)
            findViewById<ImageView>(R.id.deleteBtn)?.visibility = View.VISIBLE
        }
        findViewById<EditText>(R.id.name_edit_text)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Shows the current length over 10; for example, typing "abcd" shows 4/10. The
                // clear button tracks whether any text is left.
                findViewById<TextView>(R.id.lengthView)?.text = "${s.length}/10"
                if (TextUtils.isEmpty(s)) {
                    findViewById<ImageView>(R.id.deleteBtn)?.visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.deleteBtn)?.visibility = View.VISIBLE
                }
            }
        })
        setClickListener()
    }

    private fun setClickListener() {
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener { finish() }
        findViewById<TextView>(R.id.rightButton)?.setOnClickListener {
            val str = findViewById<EditText>(R.id.name_edit_text)?.text.toString()
            // The text is sent as typed, without trimming.
            groupDetailViewModel?.modifyGroupName(conversation?.targetId, str)
        }
        findViewById<ImageView>(R.id.deleteBtn)?.setOnClickListener { findViewById<EditText>(R.id.name_edit_text)?.setText("") }
    }

}
