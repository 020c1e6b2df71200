/*
 * Searches the messages of one conversation as the user types and shows the results in a paged
 * list. The conversation comes from the launch extras and is passed to the adapter (for its title)
 * and to ConversationSearchViewModel. Each non-empty text change calls searchMessages, and the
 * view model answers through SearchCallBack: firstSearchResult replaces the adapter's list, and
 * moreSearchResult appends a page. Pull-to-load-more is enabled only while the view model's
 * haveMore is true, and it calls loadMoreMessages with the last entered text. Clearing the text
 * empties the list and hides the empty view.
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
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.andview.refreshview.XRefreshView
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.adapter.ConversationMessageSearchAdapter
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.viewmodel.ConversationSearchViewModel
import com.dalrerel.cloudcoach.im.widget.ClickImageView

import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class ConversationMessageSearchActivity : BaseActivity() {

    var adapter: ConversationMessageSearchAdapter? = null

    private var conversation: Conversation? = null
    private var viewModel: ConversationSearchViewModel? = null

    private var title: TextView? = null
    private var emptyView: View? = null
    private var emptyTextView: TextView? = null

    /**
     * Last text entered in the search box, possibly empty; onLoadMore reuses it so that later
     * pages match the query currently typed.
     */
    private var mFilterStr: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation_message_search)
        setStatusBar()
        title = findViewById(R.id.title)
        title?.text = "查找聊天内容"
        findViewById<LinearLayout>(R.id.rightView)?.visibility = View.GONE
        if (null != intent.extras) {
            conversation = intent.extras!!.getParcelable(Constants.CONVERSATION)
        }
        findViewById<RecyclerView>(R.id.messageSearchRecyclerView)?.setHasFixedSize(true)
        val manager = LinearLayoutManager(this@ConversationMessageSearchActivity)
        findViewById<RecyclerView>(R.id.messageSearchRecyclerView)?.layoutManager = manager
        adapter = ConversationMessageSearchAdapter(this@ConversationMessageSearchActivity)
        // Falls back to an empty title when there is no conversation or it has no title.
        adapter?.initGroupInfo(conversation?.conversationTitle ?: "")
        // Inflated with no parent; XRefreshView owns it and shows or hides it through
        // enableEmptyView.
        emptyView = layoutInflater.inflate(R.layout.im_list_empty_layout, null)
        emptyTextView = emptyView?.findViewById(R.id.emptyView)
        emptyTextView?.text = "搜索无结果"
        findViewById<RecyclerView>(R.id.messageSearchRecyclerView)?.adapter = adapter
        findViewById<XRefreshView>(R.id.refreshView)?.setEmptyView(emptyView)
        viewModel = ConversationSearchViewModel(this@ConversationMessageSearchActivity)
        viewModel?.conversation = conversation

        viewModel?.setCallBack(object : ConversationSearchViewModel.SearchCallBack {
            override fun firstSearchResult(messages: List<Message>?) {
                findViewById<LinearLayout>(R.id.classificationView)?.visibility = View.GONE
                adapter?.setMessages(messages)
                // Load-more is enabled only if the view model reports more pages, and stays off
                // when the view model is null.
                findViewById<XRefreshView>(R.id.refreshView)?.setPullLoadEnable(viewModel?.haveMore ?: false)
                // Shows the "no results" view when the adapter now holds zero items, for example
                // after a search with no matches.
                setEmptyView()
            }

            override fun moreSearchResult(messages: List<Message>?) {
                // A null page leaves the list unchanged, but stopLoadMore below still runs, so the
                // loading state ends either way.
                if (null != messages) {
                    adapter?.addMessages(messages)
                }
                findViewById<XRefreshView>(R.id.refreshView)?.stopLoadMore()
                findViewById<XRefreshView>(R.id.refreshView)?.setPullLoadEnable(viewModel?.haveMore ?: false)
            }

            override fun clerlSearchResult() {

            }
        })
        // Both pulls start disabled; refresh is never enabled in this class, and load-more is
        // enabled only after a result reports haveMore.
        findViewById<XRefreshView>(R.id.refreshView)?.setPullLoadEnable(false)
        findViewById<XRefreshView>(R.id.refreshView)?.setPullRefreshEnable(false)
        findViewById<XRefreshView>(R.id.refreshView)?.setXRefreshViewListener(object : XRefreshView.XRefreshViewListener {
            override fun onRefresh() {
            }

            override fun onRefresh(isPullDown: Boolean) {
            }

            override fun onLoadMore(isSilence: Boolean) {

                // Requests the next page for the current mFilterStr only while the view model
                // reports that more results exist.
                if (viewModel?.haveMore!!) {
                    viewModel?.loadMoreMessages(mFilterStr)
                }
            }

            override fun onRelease(direction: Float) {
            }

            override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {
            }
        })
        findViewById<EditText>(R.id.editSearch)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                val s = editable.toString()
                mFilterStr = s
                // Non-empty text shows the delete button and starts a fresh search; empty text
                // goes to clearFilter instead.
                if (!TextUtils.isEmpty(s)) {
                    findViewById<ImageView>(R.id.deleteButton)?.visibility = View.VISIBLE
                    viewModel?.searchMessages(s)
                } else {
                    clearFilter()
                }
            }
        })

        setClickListener()
    }

    private fun clearFilter() {
        // The empty view is hidden so that a cleared box shows a blank list rather than "no
        // results", and load-more is turned off so that no further page is requested.
        findViewById<XRefreshView>(R.id.refreshView)?.enableEmptyView(false)
        adapter?.setMessages(ArrayList())
        findViewById<XRefreshView>(R.id.refreshView)?.setPullLoadEnable(false)
    }

    private fun setEmptyView() {
        findViewById<XRefreshView>(R.id.refreshView)?.enableEmptyView((adapter?.itemCount ?: 0) <= 0)
    }


    private fun setClickListener() {
        findViewById<ClickImageView>(R.id.backButton)
            ?.setOnClickListener { finish() }
        findViewById<ImageView>(R.id.deleteButton)
            ?.setOnClickListener { findViewById<EditText>(R.id.editSearch)?.setText("") }

        // The member and date search buttons only show a toast; they start no search.
        findViewById<TextView>(R.id.memberBtn)
            ?.setOnClickListener {
                Toast.makeText(
                    this@ConversationMessageSearchActivity,
                    "该查询暂不支持", Toast.LENGTH_LONG
                ).show()
            }
        findViewById<TextView>(R.id.dateBtn)
            ?.setOnClickListener {
                Toast.makeText(
                    this@ConversationMessageSearchActivity,
                    "该查询暂不支持", Toast.LENGTH_LONG
                ).show()
            }
    }


}
