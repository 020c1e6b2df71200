/*
 * Shows a paged, pull-to-refresh list of message entries that WeeklyMessageListViewModel loads,
 * with results coming back through the PageView and LoadSucessView callbacks this activity
 * implements. initView connects pull-to-refresh to firstPage and load-more to nextPage, then
 * startLoad shows the loading state and asks for the first page. onFirstPageSuccess replaces the
 * list, and onNextPageSuccess appends to it. Tapping a row stores it in selectItem and calls
 * editeMessage, and loadSucessComplete then changes that stored entry's status and redraws the
 * list. Failures close both refresh indicators and show a dialog.
 */
package com.dalrerel.cloudcoach.weekly.activity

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
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.weekly.viewmodel.WeeklyMessageListViewModel
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.ch_summery_message_list_activity.*

class SummeryMessageListActivity : BaseActivity(), PageView<ClockMessageEntity.ListEntity>, LoadSucessView {
    // Built on first access, which startLoad triggers from initView, with this activity passed in.
    private val viewModel by lazy { WeeklyMessageListViewModel(this) }
    private val adapter by lazy { Adapter(this) }
    // Starts null and is overwritten by every tap, so loadSucessComplete changes whichever row was
    // tapped most recently.
    private var selectItem: ClockMessageEntity.ListEntity? = null
    override fun loadSucessComplete(t: String?) {
        val entity = selectItem
        // If no row has been tapped yet, entity is null and only the redraw below happens; the
        // whole list is redrawn because the tapped row's position is not kept.
        entity?.status = "2"
        entity?.status_text = "已读"
        adapter.notifyDataSetChanged()
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun loadPushComplete(t: String?) {

    }

    // Reloads the first page without showing the loading state, unlike startLoad.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        refresh()
    }

    override fun loadDepartSuccess(t: List<ClockMessageEntity.ListEntity>?) {

    }

    // A null page leaves the data unchanged, and so does a null dataList.
    override fun onNextPageSuccess(t: List<ClockMessageEntity.ListEntity>?) {
        refreshLayout.finishLoadMore()
        t?.let {
            adapter.dataList?.addAll(it)
        }
        adapter.notifyDataSetChanged()
    }

    // The empty check runs after setDataList, so a null or empty first page shows the empty state.
    override fun onFirstPageSuccess(t: List<ClockMessageEntity.ListEntity>?) {
        refreshLayout.finishRefresh(true)
        adapter.setDataList(t)
        if (adapter.itemCount == 0) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
        }
    }

    override fun onUpPageSuccess(t: List<ClockMessageEntity.ListEntity>?) {

    }

    override fun onLoadFail(t: String?) {

    }

    // Both indicators are closed because the failure may come from either firstPage or nextPage.
    override fun onFail(t: String?) {
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        AppManager.showCommDialogMessage(this, t)
    }

    private fun refresh() {
        viewModel.firstPage()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_summery_message_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "工作汇报"
        refreshLayout.setOnRefreshListener {
            refresh()
        }
        refreshLayout.setOnLoadMoreListener {
            viewModel.nextPage()
        }
        listView?.addItemDecoration(
            RecycleViewDivider(
                this, LinearLayoutManager.HORIZONTAL, 2,
                ContextCompat.getColor(this, R.color.line_color)
            )
        )
        val layoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        listView?.setLayoutManager(layoutManager)
        listView.adapter = adapter
        startLoad()
    }

    override fun startLoad() {
        statusView.onLoad()
        viewModel.firstPage()
    }

    inner class Adapter(context: Context) :
        BaseAdapter<ClockMessageEntity.ListEntity>(context) {
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val entity = dataList?.get(position)
            val holder = holder as CommViewHolder
            holder.textContent?.text = entity?.text
            // Only an exactly empty inputtime_str clears the date line; any other value, null
            // included, gets the creator name and time joined by two spaces.
            if (entity?.inputtime_str == "") {
                holder.textDate?.text = ""
            } else {
                holder.textDate?.text =
                    "创建人:" + entity?.realname + "  " + entity?.inputtime_str
            }
            holder.readStatus?.text = entity?.status_text
            // Status "1" is shown in red, and any other value, including the "2" set by
            // loadSucessComplete, is shown in green.
            if (entity?.status == "1") {
        holder.readStatus?.setTextColor(Color.RED)
        } else {
        holder.readStatus?.setTextColor(Color.parseColor("#43be5f"))
        }
        holder.itemView.setOnClickListener {
            // Records the tapped item so loadSucessComplete can update that same message once
            // editeMessage reports back.
            selectItem = entity
            viewModel.editeMessage(entity?.id, entity?.rel_id)
        }
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_summery_message_item_layout
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return CommViewHolder(itemView)
        }
    }

    // Looks up the three row views once per holder; each is null if the inflated item layout lacks
    // that id.
    open inner class CommViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var textContent: TextView? = null
        var textDate: TextView? = null
        var readStatus: TextView? = null

        init {
            textContent = itemView.findViewById(R.id.textContent)
            textDate = itemView.findViewById(R.id.textDate)
            readStatus = itemView.findViewById(R.id.readStatus)
        }
    }

}
