/*
 * Shows a paged, pull-to-refresh list of review messages and marks a message read when it is
 * tapped. The activity creates ClockMessageViewModel with itself and implements both PageView and
 * LoadSucessView, so its callbacks receive the results. onFirstPageSuccess, onNextPageSuccess and
 * onFail handle paging, and loadSucessComplete and loadFail handle the edit request. The adapter's
 * dataList is the shared state: a first page replaces it and each next page is appended to it.
 * initView wires the gestures and starts the first load; later reloads come from the refresh
 * gesture and from onNewIntent.
 */
package com.dalrerel.cloudcoach.checkwork.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.model.ClockMessageEntity
import com.dalrerel.cloudcoach.checkwork.viewmodel.ClockMessageViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.ch_clock_in_message_list_activity.*

/*
审核消息列表
 */
class ClockMessageListActivity : BaseActivity(), PageView<ClockMessageEntity.ListEntity>, LoadSucessView {
    // Built lazily with this activity, so it exists only once something first asks for a page.
    private val viewModel by lazy { ClockMessageViewModel(this) }
    // Adapter is an inner class, so its click handler can write selectItem and call viewModel.
    private val adapter by lazy { Adapter(this) }
    // The last tapped message. It is set before the edit request is sent and read back when that
    // request succeeds.
    private var selectItem: ClockMessageEntity.ListEntity? = null
    override fun loadSucessComplete(t: String) {
        // On success only the tapped item is marked read ("2", "已读") in place, with no reload. The
        // item itself is kept, so a list replaced in between does not change which one is marked.
        selectItem?.apply {
            this.status = "2"
            this.status_text = "已读"
        }
        // The item's position is not kept, so the whole list is rebound to show the new status.
        adapter.notifyDataSetChanged()
    }
    override fun loadFail(t: String) {
        // On failure the tapped item keeps its old status; only the message is shown in a dialog.
        AppManager.showCommDialogMessage(this,t)
    }
    override fun loadPushComplete(t: String?) {

    }
    override fun loadDepartSuccess(t: List<ClockMessageEntity.ListEntity>?) {
        TODO("Not yet implemented")
    }
    override fun onLoadFail(t: String?) {
        TODO("Not yet implemented")
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent sent to the running activity reloads the first page without putting
        // statusView into its loading state.
        refresh()
    }
    override fun onUpPageSuccess(t: List<ClockMessageEntity.ListEntity>?) {
    }
    override fun onNextPageSuccess(t: List<ClockMessageEntity.ListEntity>?) {
        // The load-more spinner is stopped first; a null page adds nothing, and a null dataList
        // skips the append.
        refreshLayout.finishLoadMore()
        t?.let { adapter.dataList?.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    override fun onFirstPageSuccess(t: List<ClockMessageEntity.ListEntity>?) {
        refreshLayout.finishRefresh(true)
        // The first page replaces the whole list, and the empty or success state is then chosen
        // from the adapter's count.
        adapter.dataList = t
        if (adapter.itemCount == 0) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
        }
    }

    override fun onFail(t: String?) {
        // Both spinners are finished as failed; the rows already loaded stay on screen, and the
        // empty state shows only if there are none.
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        if (adapter.itemCount == 0) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
        }
        AppManager.showCommDialogMessage(this,t)
    }

    private fun refresh() {
        // Unlike startLoad, this does not set statusView loading, because the refresh spinner is
        // already visible.
        viewModel.firstPage()
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "审核消息"
        refreshLayout.setOnRefreshListener {
            refresh()
        }
        refreshLayout.setOnLoadMoreListener {
            viewModel.nextPage()
        }
        listView?.addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 2, ContextCompat.getColor(this, R.color.line_color)))
        val layoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        listView?.setLayoutManager(layoutManager)
        listView.adapter = adapter

        // The first request is sent only after the adapter is attached, so the callbacks have a
        // list to fill.
        startLoad()
    }

    override fun startLoad() {
        // Used only for the first open, where statusView shows its loading state until a callback
        // arrives.
        statusView.onLoad()
        viewModel.firstPage()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clock_in_message_list_activity
    }

    inner class Adapter(context: Context) : BaseAdapter<ClockMessageEntity.ListEntity>(context) {
        override fun getLayoutId(): Int {
            return R.layout.ch_clock_in_message_item_layout;
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return CommViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // If dataList is null, entity is null and each text below is bound as null.
            val entity = dataList?.get(position)
            (holder as CommViewHolder).let {
                it.textContent?.text = entity?.text
                 // An empty inputtime_str clears the date line; otherwise the name and time are
                 // joined with no separator, as "创建人:" + from_realname + inputtime_str.
                 if (entity?.inputtime_str == ""){
                     it.textDate?.text = ""
                 }else{
                     it.textDate?.text = "创建人:${entity?.from_realname}${entity?.inputtime_str}"
                 }
                it.readStatus?.text = entity?.status_text
                // Elvis binds tighter than ==, so this reads (status ?: "") == "1": status "1" is
                // red, and "2", null or any other value is green.
                if (entity?.status ?:"" == "1") {
                    it.readStatus?.setTextColor(Color.RED)
                } else {
                    it.readStatus?.setTextColor(Color.parseColor("#43be5f"))
                }
            }
            // The tapped entity is stored and passed as bound.
            holder.itemView.setOnClickListener {
                selectItem = entity
                // Sent on every tap, including for items that are already read.
                viewModel.editeMessage(entity)
            }
        }
    }


    // Each created row looks up its three text views once, and the bind step then reuses them.
    open inner class CommViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var textContent: TextView? = itemView.findViewById(R.id.textContent)
        var textDate: TextView? = itemView.findViewById(R.id.textDate)
        var readStatus: TextView? = itemView.findViewById(R.id.readStatus)
    }


}
