/*
 * Shows a paged list of client messages and marks a tapped message as read. The activity is the
 * view for ClientMessageViewModel: it requests pages, and the view model calls back into the
 * PageView and LoadSucessView methods here. A refresh or the first load replaces the adapter's
 * list. Load-more appends to it. A row tap stores the entity in selectItem and sends the edit
 * request. When the request succeeds, loadSucessComplete mutates that same entity in place and
 * redraws the list.
 */
package com.dalrerel.cloudcoach.client.activity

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
import com.dalrerel.cloudcoach.client.model.ClientMessageEntity
import com.dalrerel.cloudcoach.client.viewmodel.ClientMessageViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.ch_client_message_list_activity.*

class ClientMessageListActivity : BaseActivity(), PageView<ClientMessageEntity.ListEntity>, LoadSucessView {

    private val viewModel: ClientMessageViewModel by lazy {
        ClientMessageViewModel(this)
    }

    private val adapter: Adapter by lazy {
        Adapter(this)
    }

    // The last tapped row; loadSucessComplete updates its item once the edit call succeeds.
    private var selectItem: ClientMessageEntity.ListEntity? = null

    override fun getLayoutId(): Int = R.layout.ch_client_message_list_activity

    // Runs after the edit request succeeds and changes the stored entity directly, so the row
    // shows the new status without reloading the page. If no row was tapped, selectItem is null
    // and only the redraw happens.
    override fun loadSucessComplete(t: String?) {
        selectItem?.status = "2"
        selectItem?.status_name = "已读"
        adapter.notifyDataSetChanged()
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun loadPushComplete(t: String?) {

    }

    override fun loadDepartSuccess(t: MutableList<ClientMessageEntity.ListEntity>?) {
        TODO("Not yet implemented")
    }

    override fun onLoadFail(t: String?) {
        TODO("Not yet implemented")
    }

    // A new intent reloads only the first page. Unlike startLoad, it does not put the status view
    // into its loading state, so the current list stays visible until the reply arrives.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        refresh()
    }

    // Load-more is finished before the data is checked, so the footer stops even on an empty or
    // null page. Rows are appended only when the adapter already holds a list; a null dataList
    // makes addAll a no-op.
    override fun onNextPageSuccess(t: MutableList<ClientMessageEntity.ListEntity>?) {
        refreshLayout.finishLoadMore(true)
        t?.let {
            if (!t.isNullOrEmpty()) {
                adapter.dataList?.addAll(t)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onUpPageSuccess(t: MutableList<ClientMessageEntity.ListEntity>?) {

    }

    // The incoming page replaces the whole list rather than being merged. The empty or success
    // state is then chosen from the adapter's item count after the swap, so a null or empty page
    // shows the empty view.
    override fun onFirstPageSuccess(t: MutableList<ClientMessageEntity.ListEntity>?) {
        refreshLayout.finishRefresh(true)
        adapter.dataList = t
        if (adapter.itemCount == 0) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
        }
    }

    // Handles failures from both directions, so it ends both the refresh and the load-more
    // animations before showing the message.
    override fun onFail(t: String?) {
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        AppManager.showCommDialogMessage(this, t)
    }


    private fun refresh() {
        viewModel.firstPage()
    }

    // Pull-to-refresh restarts from the first page, and load-more asks the view model for the next
    // one. The adapter is attached before startLoad runs, so the first callback has a list to
    // fill.
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener({
            finish()
        })
        titleBar.text = "客户消息"
        refreshLayout.setOnRefreshListener({
            refresh()
        })
        refreshLayout.setOnLoadMoreListener({
            viewModel.nextPage()
        })
        listView?.addItemDecoration(RecycleViewDivider(this,
                LinearLayoutManager.HORIZONTAL, 2, ContextCompat.getColor(this, R.color.line_color)))
        val manager = WrapContentLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,
                false)
        listView?.layoutManager = manager
        listView.adapter = adapter
        startLoad()
    }

    override fun startLoad() {
        statusView.onLoad()
        viewModel.firstPage()
    }

    inner class Adapter(context:Context):BaseAdapter<ClientMessageEntity.ListEntity>(context){
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // The cast assumes every holder came from getViewHolder, which always builds a
            // NormalViewHolder, a subclass of CommViewHolder.
            val entity: ClientMessageEntity.ListEntity? = dataList?.get(position)
            val commViewHolder = holder as CommViewHolder
            commViewHolder.textContent?.text = entity?.text
            if (entity?.inputtime == "") {
                commViewHolder.textDate?.text = ""
            } else {
                commViewHolder.textDate?.text = entity?.inputtime
            }

            commViewHolder.readStatus?.text = entity?.status_name
            // The colour is set on both branches because recycled holders keep the previous row's
            // colour. Status "1" is red and any other value uses the fixed hex colour.
            if (entity?.status == "1") {
                commViewHolder.readStatus?.setTextColor(Color.RED)
            }else{
                commViewHolder.readStatus?.setTextColor(Color.parseColor("#43be5f"))
            }

            // The tapped item is recorded before the request so the success callback knows which
            // one to mark read.
            commViewHolder.itemView.setOnClickListener(View.OnClickListener {
                selectItem = entity
                viewModel.editeMessage(entity)
            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = getNormalViewHolder(parent)

        private fun getNormalViewHolder(parent: ViewGroup):BaseViewHolder{
            val view:View = inflater.inflate(R.layout.ch_clue_message_item_layout,parent,false)
            return getViewHolder(view)
        }

        override fun getViewHolder(itemView: View): BaseViewHolder = NormalViewHolder(itemView)

        inner class NormalViewHolder(itemView: View) : CommViewHolder(itemView)

        override fun getLayoutId(): Int = R.layout.ch_station_message_item_layout

    }

    open inner class CommViewHolder(itemView:View) : BaseViewHolder(itemView) {
        var textContent: TextView? = itemView.findViewById(R.id.textContent)

        var textDate: TextView? = itemView.findViewById(R.id.textDate)

        var readStatus: TextView? = itemView.findViewById(R.id.readStatus)
    }
}
