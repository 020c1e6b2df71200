/*
 * Shows a paged, pull-to-refresh list of resource messages and marks a tapped message as read.
 * initView wires up the refresh layout and the RecyclerView, then startLoad asks
 * ResMessageViewModel for the first page. The view model answers through the PageView and
 * LoadSucessView callbacks, which fill adapter.dataList and switch statusView between its empty
 * and success states. A row tap stores the entity in selectItem and calls editeMessage;
 * loadSucessComplete then edits that same entity in place and redraws. onNewIntent and the
 * main-thread EventBus subscriber both reload from the first page.
 */
package com.dalrerel.cloudcoach.res.activity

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
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.res.entity.ResMessageEntity
import com.dalrerel.cloudcoach.res.viewmodel.ResMessageViewModel
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager

import kotlinx.android.synthetic.main.ch_res_message_item_layout.view.*
import kotlinx.android.synthetic.main.ch_schedule_message_list_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ResMessageListActivity : BaseActivity(), PageView<ResMessageEntity.ListEntity?>, LoadSucessView {

    /**
     * Built lazily with this activity as its callback target, so the first use in initView creates
     * it.
     */
    private val viewModel: ResMessageViewModel by lazy { ResMessageViewModel(this) }
    private val adapter: Adapter by lazy { Adapter(this) }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        refresh()
    }

    /**
     * The tapped row, whose item loadSucessComplete marks as read. The row click sets it before
     * editeMessage runs.
     */
    private var selectItem: ResMessageEntity.ListEntity? = null
    /**
     * Appends the next page to the current list rather than replacing it. A null page only stops
     * the load-more animation and redraws. If dataList itself is null, nothing is added.
     */
    override fun onNextPageSuccess(t: List<ResMessageEntity.ListEntity?>?) {
        refreshLayout.finishLoadMore()
        if (t != null) {
            adapter.dataList?.addAll(t)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onUpPageSuccess(t: List<ResMessageEntity.ListEntity?>?) {

    }

    /**
     * Replaces the whole list, so a refresh drops every page appended earlier. The item count
     * after the new list is set decides between the empty view and the list.
     */
    override fun onFirstPageSuccess(t: List<ResMessageEntity.ListEntity?>?) {
        refreshLayout.finishRefresh(true)
        adapter.dataList = t
        if (adapter.itemCount == 0) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
        }
    }

    /**
     * The same failure callback serves first and next pages, so both animations are ended as
     * failed and whichever one is running stops.
     */
    override fun onFail(t: String?) {
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Changes the entity object held in adapter.dataList, so the redraw shows the new label.
     * Status "2" is not "1", so onBindViewHolder stops drawing it red. If no row was tapped,
     * selectItem is null and only the redraw happens.
     */
    override fun loadSucessComplete(t: String?) {
        selectItem?.status="2"
        selectItem?.status_text="已读"
        adapter.notifyDataSetChanged()
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun loadDepartSuccess(t: MutableList<ResMessageEntity.ListEntity?>?) {
        TODO("Not yet implemented")
    }

    override fun loadPushComplete(t: String?) {
    }

    override fun onLoadFail(t: String?) {
        TODO("Not yet implemented")
    }

    /**
     * Unlike startLoad, this does not call statusView.onLoad, so the list stays visible while a
     * pull-to-refresh runs.
     */
    private fun refresh() {
        viewModel.firstPage()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_message_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { view: View? ->
            finish()
        }
        titleBar.text = "资源消息"
        refreshLayout.setOnRefreshListener { refresh() }
        refreshLayout.setOnLoadMoreListener {
            viewModel.nextPage()
        }
        listView?.addItemDecoration(
            RecycleViewDivider(
                this,
                LinearLayoutManager.HORIZONTAL,
                2,
                ContextCompat.getColor(this, R.color.line_color)
            )
        )
        val wrapContentLinearLayoutManager = WrapContentLinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL, false
        )
        listView?.layoutManager = wrapContentLinearLayoutManager
        listView.adapter = adapter
        startLoad()
    }

    override fun startLoad() {
        statusView.onLoad()
        viewModel.firstPage()
    }

    inner class Adapter(context: Context) : BaseAdapter<ResMessageEntity.ListEntity?>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return getNormalViewHolder(parent)
        }

        private fun getNormalViewHolder(parent: ViewGroup): BaseViewHolder {
            return getViewHolder(
                inflater
                    .inflate(
                        R.layout.ch_res_message_item_layout,
                        parent,
                        false
                    )
            )
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return NormalViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val entity = dataList?.get(position)
            val viewHolder = holder as CommViewHolder
            viewHolder.textContent?.text = entity?.text
            // Only an exactly empty begin clears the date. Begin "09:00" with end "10:00" shows
            // "09:00-10:00". A null begin fails the check, and Kotlin's nullable string plus then
            // yields "null-null".
            if (entity?.begin==""){
                viewHolder.textDate?.text=""
            } else {
                viewHolder.textDate?.text = entity?.begin + "-" + entity?.end
            }
            viewHolder.textStatus?.text = entity?.apply_text
            viewHolder.readStatus?.text = entity?.status_text
            // Status "1" draws the read label red. Any other value, including null, uses the fixed
            // colour.
            if (entity?.status == "1") {
                viewHolder.readStatus?.setTextColor(Color.RED)
            } else {
                viewHolder.readStatus?.setTextColor(Color.parseColor("#43be5f"))
            }
            // parseColor throws on a null or malformed colour string. The exception is caught, so
            // the text returns to its layout colour.
            try {
                viewHolder.textStatus?.setTextColor(Color.parseColor(entity?.color))
            } catch (ex: Exception) {
                viewHolder.defaultStatusColors?.let { viewHolder.textStatus?.setTextColor(it) }
            }

            // Stores the tapped item; the read update later marks it.
            viewHolder.itemView.setOnClickListener {
                selectItem = entity
                viewModel.editeMessage(entity)
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_res_message_item_layout
        }

        inner class NormalViewHolder(itemView: View) : CommViewHolder(itemView)
    }

    /**
     * Each holder looks up its views once. defaultStatusColors is initialised before the init
     * block and reads the layout's ColorStateList before any bind recolours it. A recycled holder
     * can therefore restore that colour when an entity's color fails to parse.
     */
    open inner class CommViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var textContent: TextView? = null
        var textDate: TextView? = null
        var textStatus: TextView? = null
        var readStatus: TextView? = null
        val defaultStatusColors = itemView.textStatus?.textColors

        init {
            textContent = itemView.textContent
            textDate = itemView.textDate
            textStatus = itemView.textStatus
            readStatus = itemView.readStatus
        }
    }

    /**
     * Delivered on the main thread, so refresh can touch views; any update event reloads from the
     * first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResMessageUpdate(event: Event.OnResMessageUpdate) {
        refresh()
    }
}
