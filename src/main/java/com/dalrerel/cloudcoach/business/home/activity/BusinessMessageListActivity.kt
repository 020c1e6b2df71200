/*
 * Shows a paged list of messages in a pull-to-refresh list and marks an item read when the user
 * taps it. initView wires the back button, the refresh and load-more listeners, the divider and
 * the layout manager, then startLoad shows the loading state and asks the view model for the first
 * page. Results come back through the PageView callbacks: a first page replaces the adapter's list
 * and picks the empty or success state, a next page appends, and a failure closes both indicators
 * and shows a dialog. A tap stores its entity in selectItem before calling editeMessage, and
 * loadSucessComplete later changes that stored entity in place.
 */
package com.dalrerel.cloudcoach.business.home.activity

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
import com.dalrerel.cloudcoach.business.home.viewmodel.BusinessMessageViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectMessageEntity
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.ch_schedule_message_list_activity.*
import java.text.SimpleDateFormat
import java.util.Date

class BusinessMessageListActivity : BaseActivity(), PageView<ProjectMessageEntity.ListEntity>, LoadSucessView {
    /**
     * Holds the item tapped most recently. While it is still null, the safe calls in
     * loadSucessComplete change nothing, but the list is still redrawn.
     */
    private var selectItem: ProjectMessageEntity.ListEntity? = null

    /**
     * Created on first use and given this activity, which implements both PageView and
     * LoadSucessView.
     */
    private val viewModel: BusinessMessageViewModel by lazy {
        BusinessMessageViewModel(this)
    }

    /**
     * An inner class, so its click handler can write selectItem and call viewModel directly.
     */
    private val adapter: Adapter by lazy {
        Adapter(this)
    }

    /**
     * Marks the tapped item as read with status "2" and its text. This relies on the click
     * handler having stored that item before editeMessage was called.
     */
    override fun loadSucessComplete(t: String?) {
        val entity = selectItem
        entity?.status = "2"
        entity?.status_text = "已读"
        adapter.notifyDataSetChanged()
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this@BusinessMessageListActivity, t)
    }


    override fun loadDepartSuccess(t: List<ProjectMessageEntity.ListEntity>?) {
        TODO("Not yet implemented")
    }

    override fun loadPushComplete(t: String?) {

    }

    override fun onLoadFail(t: String?) {
        TODO("Not yet implemented")
    }

    /**
     * Reloads the first page without switching statusView to its loading state, unlike startLoad.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        refresh()
    }

    /**
     * Appends to the current list. If no first page has set dataList yet, the safe call skips the
     * append.
     */
    override fun onNextPageSuccess(t: List<ProjectMessageEntity.ListEntity>?) {
        refreshLayout.finishLoadMore(true)
        t?.let {
            adapter.dataList?.addAll(it)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onUpPageSuccess(t: List<ProjectMessageEntity.ListEntity>?) {

    }

    /**
     * Replaces the whole list, so a pull-to-refresh drops pages loaded earlier. When itemCount is
     * 0 after the swap, the empty state is shown instead of the list.
     */
    override fun onFirstPageSuccess(t: List<ProjectMessageEntity.ListEntity>?) {
        refreshLayout.finishRefresh(true)
        adapter.dataList =t
        if (adapter.itemCount == 0) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
        }
    }

    /**
     * One failure callback serves both refresh and load-more, so both indicators are closed
     * whichever was running.
     */
    override fun onFail(t: String?) {
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        AppManager.showCommDialogMessage(this@BusinessMessageListActivity, t)
    }

    /**
     * Used by pull-to-refresh and onNewIntent, and leaves the current status view as it is.
     */
    private fun refresh() {
        viewModel.firstPage()
    }


    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "财务消息"
        refreshLayout.setOnRefreshListener {
            refresh()
        }
        refreshLayout.setOnLoadMoreListener {
            viewModel.nextPage()
        }
        val dividerItemDecoration =
            RecycleViewDivider(
                this,
                LinearLayoutManager.HORIZONTAL,
                2,
                ContextCompat.getColor(this, R.color.line_color)
            )
        listView?.addItemDecoration(dividerItemDecoration)
        val linearLayoutManager=    WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
         listView?.layoutManager = linearLayoutManager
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

    inner class Adapter(context: Context) : BaseAdapter<ProjectMessageEntity.ListEntity>(context) {
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return NormalViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_res_message_item_layout
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return getNormalViewHolder(parent)
        }

        /**
         * Binds text, time and status from the entity at this position, coloring the status by
         * whether status equals "1".
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val entity = dataList?.get(position)
            val viewHolder = holder as CommViewHolder
            viewHolder.textContent?.text = entity?.text
            val inputTime = entity?.inputtime
            // inputtime is a numeric string, either in seconds or in milliseconds, and getTimeDate
            // sorts out which.
            val ms = inputTime?.toLong()
            viewHolder.textDate?.text = getTimeDate(ms as Long)
            viewHolder.textStatus?.text = entity?.status_text
            if (entity?.status == "1") {
                viewHolder.textStatus?.setTextColor(Color.parseColor("#ff0000"))
            } else {
                viewHolder.textStatus?.setTextColor(Color.parseColor("#43be5f"))
            }

            // The listener captures this bind's entity. It must be stored in selectItem before
            // editeMessage runs, so the success callback updates the right row.
            holder.itemView.setOnClickListener {
                selectItem = entity
                viewModel.editeMessage(entity)
            }
        }

        /**
         * A value with exactly 10 digits is read as seconds, so 1600000000 becomes 1600000000000
         * ms. Any other length is used as milliseconds. Formatting uses the device's default time
         * zone and locale.
         */
        private fun getTimeDate(value: Long): String {
            var value = value
            if (value.toString().length == 10) {
                value *= 1000
            }
            val date = Date(value)
            // 这里的 "yyyy-MM-dd HH:mm:ss" 是你想要的时间格式
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            return dateFormat.format(date)
        }

        /**
         * Inflates with attachToRoot false, so the RecyclerView attaches the row itself.
         */
        private fun getNormalViewHolder(parent: ViewGroup): BaseViewHolder {
            val view = inflater.inflate(getLayoutId(), parent, false)
            return getViewHolder(view)
        }

        inner class NormalViewHolder(itemView: View) : CommViewHolder(itemView)

    }

    /**
     * Open so NormalViewHolder can extend it. onBindViewHolder casts every holder to this type, so
     * any holder the adapter returns must derive from it.
     */
    open inner class CommViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var textStatus: TextView? = null
        var textDate: TextView? = null
        var textContent: TextView? = null
        var readStatus: TextView? = itemView.findViewById(R.id.readStatus)

        init {
            textStatus = itemView.findViewById(R.id.text_status)
            textDate = itemView.findViewById(R.id.text_date)
            textContent = itemView.findViewById(R.id.text_content)
        }
    }
}
