/*
 * Runs a conversation search screen: each edit of the search box either starts a search through
 * MessageSearchViewModel or clears the list, and the view model answers through the
 * ConversationSearchView callbacks on this activity. Those callbacks pass the keyword and results
 * to ConversationSearchAdapter and switch the StatusView between loading, result, empty and
 * failure states. bindView must run in onCreate before any text is typed, so that the view model
 * has this activity to report back to.
 */
package com.dalrerel.cloudcoach.im.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.adapter.ConversationSearchAdapter
import com.dalrerel.cloudcoach.im.comm.view.ConversationSearchView
import com.dalrerel.cloudcoach.im.viewmodel.MessageSearchViewModel
import com.dalrerel.cloudcoach.im.widget.ClickImageView
import com.dalrerel.cloudcoach.im.widget.StatusView

import io.rong.imlib.model.SearchConversationResult

class ConversationSearchActivity : BaseActivity(), ConversationSearchView {
    private val viewModel by lazy { MessageSearchViewModel(this) }
    private var title: TextView? = null
    private var messageSearchRecyclerView: RecyclerView? = null
    var adapter: ConversationSearchAdapter? = null

    /**
     * Called by the view model with the search results. The keyword comes from the view model, not
     * from the search box, and is set before the list so the adapter receives both together. A
     * null list and an empty list both show the empty state.
     */
    override fun onSearchSuccess(t: List<SearchConversationResult>?) {
        adapter?.keyWord = viewModel.getKeyWord()
        adapter?.setMessages(t)
        if (!t.isNullOrEmpty()) {
            findViewById<StatusView>(R.id.statusView).onSuccess()
        } else {
            findViewById<StatusView>(R.id.statusView).onEmpty()
        }
    }

    override fun onSearchFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation_search)
        setStatusBar()
        messageSearchRecyclerView = findViewById(R.id.messageSearchRecyclerView)
        viewModel.bindView(this)
        title?.text = "搜索"
        findViewById<LinearLayout>(R.id.rightView)?.visibility = View.GONE
        messageSearchRecyclerView?.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(this)
        messageSearchRecyclerView?.layoutManager = linearLayoutManager
        adapter = ConversationSearchAdapter(this)
        messageSearchRecyclerView?.adapter = adapter
        findViewById<EditText>(R.id.editSearch)?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun afterTextChanged(s: android.text.Editable) {
                val key_word = s.toString()
                // A non-empty query shows the delete button and the loading state before the
                // search starts. When the box is emptied, including through the delete button, the
                // code goes to clearFilter instead.
                if(!TextUtils.isEmpty(key_word)) {
                    findViewById<ImageView>(R.id.deleteButton)?.visibility = View.VISIBLE
                    findViewById<StatusView>(R.id.statusView).onLoad()
                    viewModel.search(key_word)
                }else{
                    clearFilter()
                }
            }
        })
        setClickListener()

    }

    /**
     * Resets the adapter to no keyword and no rows without calling the view model.
     */
    private fun clearFilter() {
        adapter?.keyWord = ""
        adapter?.setMessages(mutableListOf())
    }

    private fun setClickListener() {
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener { finish() }
        // Emptying the text fires afterTextChanged, which clears the list.
        findViewById<ImageView>(R.id.deleteButton)?.setOnClickListener {
            findViewById<EditText>(R.id.editSearch)?.setText("")
        }

    }
}
