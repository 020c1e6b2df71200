/*
 * Shows a paged list of announcement messages with pull-to-refresh and load-more, and marks a
 * message as read when its row is tapped. The activity is the view for AnnounceMessageViewModel.
 * initView wires the refresh gestures to firstPage and nextPage, then calls startLoad. The view
 * model reports back through the PageView and LoadSucessView callbacks. A tap stores the row in
 * selectItem and calls editeMessage, and loadSucessComplete later updates that same stored object
 * in place.
 */
package com.dalrerel.cloudcoach.home.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.home.model.AnnounceMessageEntity
import com.dalrerel.cloudcoach.home.viewmodel.AnnounceMessageViewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.ch_announce_message_list_activity.*

class AnnounceMessageListActivity : BaseActivity(), PageView<AnnounceMessageEntity.ListEntity>, LoadSucessView {

    // Built lazily with this activity as its view, so the first call to startLoad, refresh or a
    // tap creates it.
    private val viewModel by lazy {
        AnnounceMessageViewModel(this)
    }

    // Stops the refresh spinner as successful and replaces the whole list. The status view then
    // shows the empty state only when the adapter reports zero items after the replacement, such
    // as after an empty first page.
    override fun onFirstPageSuccess(dataList: List<AnnounceMessageEntity.ListEntity>?) {
        refreshLayout.finishRefresh(true)
        adapter.setDataList(dataList)
        if (adapter.itemCount == 0) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
        }
    }

    // Appends the next page to the adapter's current list rather than replacing it. A null page
    // adds nothing, and the safe call skips the append when the adapter has no list, but the list
    // is redrawn in every case.
    override fun onNextPageSuccess(dataList: List<AnnounceMessageEntity.ListEntity>?) {
        refreshLayout.finishLoadMore()
        if (null != dataList) {
            adapter.dataList?.addAll(dataList)
        }
        adapter.notifyDataSetChanged()
    }
    override fun onUpPageSuccess(dataList: List<AnnounceMessageEntity.ListEntity>?) {
    }

    // This one failure callback serves both the first-page and next-page requests, so both
    // indicators are stopped as failed before the message dialog is shown.
    override fun onFail(msg: String?) {
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_announce_message_list_activity
    }

    // A new intent for a running instance reloads page one through refresh. Unlike startLoad, this
    // does not switch the status view to its loading state.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        refresh()
    }

    private fun refresh() {
        viewModel.firstPage()
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "公告消息"
        refreshLayout.setOnRefreshListener {
            refresh()
        }
        refreshLayout.setOnLoadMoreListener {
            viewModel.nextPage()
        }
        listView?.addItemDecoration(
            RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 2, ContextCompat.getColor(this, R.color.line_color)))
        val layoutManager =
            WrapContentLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,
                false)
        listView?.layoutManager = layoutManager
        listView.adapter = adapter
        // Runs after the adapter is attached, so the first page's results have a list to fill.
        startLoad()
    }

    private val adapter by lazy {
        Adapter(this)
    }

    override fun startLoad() {
        statusView.onLoad()
        viewModel.firstPage()
    }

    // The row last tapped. loadSucessComplete marks its item read.
    private var selectItem: AnnounceMessageEntity.ListEntity? = null

    // Writes status "2" and its label into the row tapped last, then redraws. onBindViewHolder
    // then colours that row green. If no row has been tapped, selectItem is null and only the
    // redraw happens.
    override fun loadSucessComplete(msg: String?) {
        val info = selectItem
        info?.status = "2"
        info?.status_text = "已读"
        adapter.notifyDataSetChanged()
    }

    override fun loadDepartSuccess(dataList: MutableList<AnnounceMessageEntity.ListEntity>?) {
        TODO("Not yet implemented")
    }

    override fun loadPushComplete(msg: String?) = Unit

    override fun onLoadFail(msg: String?) {
        TODO("Not yet implemented")
    }

    // Shows the message in the common dialog and leaves the list and the refresh indicators
    // unchanged.
    override fun loadFail(msg: String?) {
        AppManager.showCommDialogMessage(this,msg)
    }

    inner class Adapter(
        context: Context,
    ) : BaseAdapter<AnnounceMessageEntity.ListEntity>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return getNormalViewHolder(parent)
        }

        override fun onBindViewHolder(
            holder: BaseViewHolder,
            position: Int,
        ) {
            super.onBindViewHolder(holder, position)
            // info is null when the adapter has no list, and each text is then set from null
            // values.
            val info = dataList?.get(position)
            (holder as CommViewHolder).apply {
                textContent?.text = info?.text
                // An empty inputtime_str blanks the date line. Otherwise the creator's name and
                // the time are joined with no separator, so a name "A" and a time "T" show as
                // "创建人:AT".
                if (info?.inputtime_str == "") {
                    textDate?.text = ""
                } else {
                    textDate?.text = "创建人:" + info?.from_realname + info?.inputtime_str
                }
                readStatus?.text = info?.status_text
                // Only status "1" is drawn red; any other value, including the "2" set by
                // loadSucessComplete, is drawn green.
                if (info?.status == "1") {
                    readStatus?.setTextColor(Color.RED)
                } else {
                    readStatus?.setTextColor(Color.parseColor("#43be5f"))
                }
                // The tapped item is stored for loadSucessComplete.
                itemView.setOnClickListener {
                    selectItem = info
                    viewModel.editeMessage(info)
                }
            }
        }

        /**
         * Every row is built here and wrapped in a NormalViewHolder through getViewHolder, which
         * keeps the cast to CommViewHolder in onBindViewHolder valid.
         */
        private fun getNormalViewHolder(parent: ViewGroup): BaseViewHolder {
            val view = inflater.inflate(R.layout.ch_clue_message_item_layout, parent, false)
            return getViewHolder(view)
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return NormalViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_announce_message_item_layout
        }

        inner class NormalViewHolder(itemView: View) : CommViewHolder(itemView)

    }

    // Looks up the three text views once per row. Each lookup is nullable, so binding quietly
    // skips any view the inflated layout lacks.
    open inner class CommViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var textContent: TextView? = itemView.findViewById(R.id.textContent)
        var textDate: TextView? = itemView.findViewById(R.id.textDate)
        var readStatus: TextView? = itemView.findViewById(R.id.readStatus)
    }

}
