/*
 * Shows a paged list of project messages with pull-to-refresh and load-more, and marks a message
 * as read when it is tapped. initView wires the refresh layout and the RecyclerView, then calls
 * startLoad. The view model reports pages back through the PageView callbacks: onFirstPageSuccess
 * replaces the list, onNextPageSuccess appends to it, and onFail stops both spinners. A tap stores
 * the row's item in selectItem and sends it to editeMessage; loadSucessComplete then updates that
 * stored item in place and redraws the list.
 */
package com.dalrerel.cloudcoach.project.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectMessageEntity
import com.dalrerel.cloudcoach.project.viewmodel.ProjectMessageViewModel
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.ch_schedule_message_list_activity.*
import java.text.SimpleDateFormat
import java.util.Date

class ProjectMessageListActivity : BaseActivity(), PageView<ProjectMessageEntity.ListEntity>, LoadSucessView {

    /**
     * Built lazily on first use, with this activity passed in, so it exists before initView's
     * first load.
     */
    private val viewModel by lazy {
        ProjectMessageViewModel(this)
    }

    private val adapter by lazy {
        Adapter(this)
    }

    /**
     * Stays null until a row is tapped, so loadSucessComplete's safe calls do nothing before any
     * tap.
     */
    private var selectItem: ProjectMessageEntity.ListEntity? = null

    override fun onLoadFail(t: String?) {
        TODO("Not yet implemented")
    }

    override fun onUpPageSuccess(t: MutableList<ProjectMessageEntity.ListEntity>?) {
    }

    override fun loadDepartSuccess(t: MutableList<ProjectMessageEntity.ListEntity>?) {
        TODO("Not yet implemented")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Reloads the first page without switching statusView to its loading state, unlike
        // startLoad.
        refresh()
    }

    override fun loadSucessComplete(t: String?) {
        // Marks the tapped item as read after the edit call succeeds. The item itself is kept,
        // so a list replaced in between is never indexed with a stale position.
        selectItem?.status = "2"
        selectItem?.status_text = "已读"
        adapter?.notifyDataSetChanged()
    }

    override fun loadPushComplete(t: String?) {

    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun onNextPageSuccess(t: MutableList<ProjectMessageEntity.ListEntity>?) {
        // Ends the load-more spinner first. A null page leaves the list unchanged but still
        // triggers a redraw.
        refreshLayout.finishLoadMore(true)
        if (t != null) {
            adapter?.dataList?.addAll(t)
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onFirstPageSuccess(t: MutableList<ProjectMessageEntity.ListEntity>?) {
        refreshLayout.finishRefresh(true)
        // Replaces the whole list. The empty or success state is then chosen from the adapter's
        // count after the swap.
        adapter?.dataList = t
        if (adapter?.itemCount == 0) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
        }
    }

    override fun onFail(t: String?) {
        // Both spinners are stopped because either a refresh or a load-more request may be the one
        // that failed.
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        AppManager.showCommDialogMessage(this, t)
    }

    private fun refresh() {
        viewModel.firstPage()
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "项目消息"

        refreshLayout.setOnRefreshListener {
            refresh()
        }
        refreshLayout.setOnLoadMoreListener {
            viewModel.nextPage()
        }

        // Draws a 2-unit divider in the line colour between rows.
        listView?.addItemDecoration(
            RecycleViewDivider(
                this,
                LinearLayoutManager.HORIZONTAL,
                2,
                ContextCompat.getColor(this, R.color.line_color)
            )
        )

        // Vertical and not reversed, so the first item of the first page sits at the top.
        val layoutmanager =
            WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        listView?.layoutManager = layoutmanager
        listView.adapter = adapter

        startLoad()
    }

    override fun startLoad() {
        statusView.onLoad()
        viewModel.firstPage()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_message_list_activity
    }

    /**
     * findViewById returns null when the inflated layout lacks an id, which is why these fields
     * are nullable and binding uses safe calls.
     */
    open inner class CommViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var textContent: TextView? = itemView.findViewById(R.id.textContent)
        var textDate: TextView? = itemView.findViewById(R.id.textDate)
        var textStatus: TextView? = itemView.findViewById(R.id.textStatus)
    }


    inner class Adapter(context: Context) :
        BaseAdapter<ProjectMessageEntity.ListEntity>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return getNormalViewHolder(parent)
        }

        private fun getNormalViewHolder(parent: ViewGroup): BaseViewHolder {
            val view = inflater.inflate(getLayoutId(), parent, false)
            return getViewHolder(view)
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return NormalViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_res_message_item_layout
        }

        /**
         * Adds nothing to CommViewHolder. It must keep extending it because onBindViewHolder casts
         * every holder to CommViewHolder.
         */
        inner class NormalViewHolder(itemView: View) : CommViewHolder(itemView)

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            /**
             * The item is looked up by adapter position in the current dataList.
             */
            val item = dataList?.get(position)
            val holderTemp = holder as CommViewHolder
            holderTemp.textContent?.text = item?.text
            val time = item?.inputtime?.toLong()
            holderTemp.textDate?.text = getTimeDate(time!!)
            holderTemp.textStatus?.text = item?.status_text
            /**
             * Only status "1" gets the first colour. Every other value, including the "2" set by
             * loadSucessComplete, gets the second.
             */
            if (item?.status == "1") {
                holderTemp.textStatus?.setTextColor(Color.parseColor("#ff0000"))
            } else {
                holderTemp.textStatus?.setTextColor(Color.parseColor("#43be5f"))
            }

            /**
             * The listener captures this row's item, not its position, so a tap always refers to
             * the item that was bound.
             */
            holder.itemView.setOnClickListener {
                // The tapped item is stored so that loadSucessComplete can update it once
                // editeMessage reports back.
                selectItem = item
                viewModel.editeMessage(item)
            }
        }

        /**
         * A 10-digit value such as 1600000000 is treated as seconds and becomes 1600000000000 ms.
         * Any other length is used as milliseconds. The result is formatted with the device's
         * default time zone and locale.
         */
        private fun getTimeDate(timeStamp: Long): String {
            var timeStamp = timeStamp
            // 10-digit values are seconds; convert to milliseconds
            if (timeStamp.toString().length == 10) {
                timeStamp *= 1000
            }
            val date = Date(timeStamp)
            val simpleDateFormat =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            return simpleDateFormat.format(date)
        }

    }
}
