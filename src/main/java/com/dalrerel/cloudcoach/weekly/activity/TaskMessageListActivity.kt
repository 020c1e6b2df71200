/*
 * Shows a paged, pull-to-refresh list of task messages and marks a message as read when it is
 * tapped. initView wires the refresh layout and the RecyclerView, then startLoad shows the loading
 * state and asks the view model for the first page. The view model answers through the page,
 * refresh, update and load callbacks this activity implements. The adapter's dataList is the
 * shared state: a first page replaces it, a next page appends to it, and refreshComplete puts new
 * items in front. A tap stores the row in selectItem and calls editeMessage, and
 * loadSucessComplete then updates that stored item.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.weekly.entity.TaskMessageEntity
import com.dalrerel.cloudcoach.weekly.view.UpdateView
import com.dalrerel.cloudcoach.weekly.viewmodel.WeeklyMessageViewModel
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.ch_task_message_list_activity.*

class TaskMessageListActivity:BaseActivity(), PageView<TaskMessageEntity.ListEntity>, UpdateView, RefreshListView<TaskMessageEntity.ListEntity>,
    LoadSucessView {
    // Created on first use, which is startLoad inside initView, and given this activity as the
    // view that receives its callbacks.
    private val viewModel:WeeklyMessageViewModel by lazy { WeeklyMessageViewModel(this as BaseView) }
    private val adapter:Adapter by lazy { Adapter(this) }

    // Null until the first tap. Each tap overwrites it, so loadSucessComplete updates whichever
    // item was tapped last.
    private var selectItem: TaskMessageEntity.ListEntity? = null
    override fun loadSucessComplete(t: String?) {
        // Marks the item last tapped as read. The item itself is kept, so a list replaced before
        // the edit call returns is never indexed with a stale position.
        val item = selectItem
        item?.apply {
            task_view = "1"
            task_view_name = "已读"
        }
        // The item's position is not tracked, so every row is redrawn.
        adapter.notifyDataSetChanged()

    }

    override fun loadPushComplete(t: String?) {

    }

    override fun loadFail(t: String?) {
        // The list and selectItem stay as they were; only a dialog with the message is shown.
        AppManager.showCommDialogMessage(this,t)

    }

    override fun loadDepartSuccess(t: List<TaskMessageEntity.ListEntity>?) {
        TODO("Not yet implemented")
    }

    override fun onLoadFail(t: String?) {
        TODO("Not yet implemented")
    }

    override fun onUpPageSuccess(t: List<TaskMessageEntity.ListEntity>?) {

    }

    override fun onUpdateSuccess(t: List<TaskMessageEntity.ListEntity>?) {
        // Replaces the whole list and leaves the status view in its current state.
        adapter.dataList = t
    }

    override fun refreshComplete(list: List<TaskMessageEntity.ListEntity>?) {
        refreshLayout.finishRefresh(true)
        // New items go in front of the ones already shown
        val newList = ArrayList<TaskMessageEntity.ListEntity>()
        if (list != null) {
            newList.addAll(list)
        }
        // Example: the shown list is [A, B] and list is [C], giving [C, A, B]. Items are not
        // compared, so an item already shown appears twice.
        adapter.dataList?.let { newList.addAll(it) }
        adapter.dataList = newList
    }

    override fun refreshFail(t: String?) {
        // Stops the refresh animation as failed and keeps the current list.
        refreshLayout.finishRefresh(false)
    }

    override fun getLayoutId(): Int = R.layout.ch_task_message_list_activity

    override fun onUpdateFail(t: String?) {
        AppManager.showCommDialogMessage(this,t)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent's contents are not read; the list is reloaded from the first page.
        refresh()

    }



    override fun onNextPageSuccess(t: List<TaskMessageEntity.ListEntity>?) {
        refreshLayout.finishLoadMore()
        // If the adapter has no list yet, addAll is skipped and this page is dropped.
        if (t != null) {
            adapter.dataList?.addAll(t)
        }
        // The in-place addAll does not notify the adapter, so the list is redrawn here.
        adapter.notifyDataSetChanged()
    }

    override fun onFirstPageSuccess(t: List<TaskMessageEntity.ListEntity>?) {

        refreshLayout.finishRefresh(true)
        // The adapter's list is refilled with this page; a null result leaves it empty, which
        // shows the empty state.
        adapter.dataList = t
        if (adapter.itemCount == 0) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
        }

    }

    override fun onFail(t: String?) {
        // Both the refresh and load-more animations are ended as failed, so neither spinner is
        // left running.
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        AppManager.showCommDialogMessage(this,t)
    }

    private fun refresh() {
        // Pull-down goes through firstPage, so its result arrives in onFirstPageSuccess and
        // replaces the list. Unlike startLoad, it does not show the loading state.
        viewModel.firstPage()
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text = "任务消息"
        refreshLayout.setOnRefreshListener { refresh() }
        // Loading more asks for the next page, whose result onNextPageSuccess appends.
        refreshLayout.setOnLoadMoreListener { viewModel.nextPage() }
        listView?.addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 2,
            ContextCompat.getColor(this,R.color.line_color)))
        // Rows are stacked vertically, top to bottom.
        val layoutManager = WrapContentLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        listView?.layoutManager = layoutManager
        listView.adapter = adapter
        // Runs last, so the listeners and the adapter are in place before any page result arrives.
        startLoad()
    }

    override fun startLoad() {
        // The loading state lasts until onFirstPageSuccess switches to the empty or success state.
        statusView.onLoad()
        viewModel.firstPage()
    }

    // Holds the four text views of one row. Each is null if the row layout lacks its id, and every
    // use goes through a safe call.
    open inner class CommViewHolder(itemView: View) : BaseViewHolder(itemView) {
       var textContent: TextView? = null
       var textCreateTime: TextView? = null
       var statusView: TextView? = null
       var readStatus:TextView? = null

       init {
           textContent =itemView.findViewById(R.id.textContent)
           textCreateTime =itemView.findViewById(R.id.textCreateTime)
           statusView = itemView.findViewById(R.id.statusView)
           readStatus = itemView.findViewById(R.id.readStatus)
       }
    }

    // Inner class, so a row's click handler can set the activity's selectItem and call its
    // viewModel.
    inner class Adapter(context:Context):BaseAdapter<TaskMessageEntity.ListEntity>(context){
        inner class ViewHolder(itemView:View):BaseViewHolder(itemView){
            var textStatus: TextView? = itemView.findViewById(R.id.textStatus)
            var textDesc: TextView? = itemView.findViewById(R.id.textDesc)
        }

        override fun getLayoutId(): Int = R.layout.ch_task_message_list_item_layout

        /**
         * onBindViewHolder casts each holder to CommViewHolder, so a holder of another type here
         * would throw ClassCastException.
         */
        override fun getViewHolder(itemView: View): BaseViewHolder = CommViewHolder(itemView)

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // If dataList is null, item is null and every text below is set to null.
            val item = dataList?.get(position)
            val viewHolder:CommViewHolder = holder as CommViewHolder
            viewHolder.textContent?.text = item?.value
            viewHolder.textCreateTime?.text = item?.end_time_str
            viewHolder.readStatus?.text = item?.task_view_name
            // "1" is the value loadSucessComplete writes. Any other value, including null, shows
            // the status in red.
            if(item?.task_view=="1") {
                viewHolder.readStatus?.setTextColor(Color.parseColor("#43be5f"))
            } else {
                viewHolder.readStatus?.setTextColor(Color.RED)
            }
            // "receive", null and any unknown value all get the green style. Only "send" gets the
            // orange one.
            when (item?.send_or_receive) {
                "receive" -> {
                    viewHolder.statusView?.text = "收"
                    viewHolder.statusView?.setTextColor(Color.parseColor("#25b673"))
                    viewHolder.statusView?.background = context?.resources?.getDrawable(
                        R.drawable.ch_round_green_line_button_normal_shape)

                }
                "send" -> {
                    viewHolder.statusView?.text = "发"
                    viewHolder.statusView?.background = context?.resources?.getDrawable(
                        R.drawable.ch_round_orange_line_button_normal_shape)
                    viewHolder.statusView?.setTextColor(Color.parseColor("#fd9137"))

                }
                else -> {
                    viewHolder.statusView?.text = "收"
                    viewHolder.statusView?.setTextColor(Color.parseColor("#25b673"))
                    viewHolder.statusView?.background = context?.resources?.getDrawable(
                        R.drawable.ch_round_green_line_button_normal_shape)
                }
            }

            // The listener is set again on every bind, so a recycled row reports the item it
            // currently shows.
            viewHolder.itemView.setOnClickListener {
                // The tapped item is stored so that loadSucessComplete knows which one to mark
                // read after editeMessage succeeds.
                selectItem=item
                viewModel.editeMessage(item) }
        }
    }

    private fun setColor(view: View?,color:Int) {
        var drawable = view?.background
        drawable  = drawable as GradientDrawable
        drawable.setColor(color)
    }
}
