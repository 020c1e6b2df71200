/*
 * Shows a paged, pull-to-refresh list of clue messages and marks a message read when its row is
 * tapped. initView wires up the refresh layout, list and adapter, then startLoad shows the loading
 * state and asks the view model for the first page. Results come back through the PageView
 * callbacks: the first page replaces the adapter data and the next page appends to it. A row click
 * stores the entity in selectItem before calling editeMessage, and loadSucessComplete then updates
 * that stored entity. onNewIntent and the EventBus update event both reload the first page without
 * showing the loading state.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.model.ClueMessageEntity
import com.dalrerel.cloudcoach.clue.viewmodel.ClueMessageViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClueMessageListActivity : BaseActivity(), PageView<ClueMessageEntity.ListEntity>, LoadSucessView {

    /**
     * Created lazily with this activity passed in; its first use is the startLoad call at the end
     * of initView.
     */
    private val viewModel: ClueMessageViewModel by lazy { ClueMessageViewModel(this) }

    private val adapter: Adapter by lazy { Adapter(this) }

    /**
     * Stays null until the first row click, so a loadSucessComplete before any click only
     * re-notifies the adapter.
     */
    private var selectItem: ClueMessageEntity.ListEntity? = null

    // Marks the clicked message as read once the server has accepted the edit
    override fun loadSucessComplete(t: String?) {
        // selectItem is recorded when the row is clicked, so this updates that message even if
        // the data list was replaced in between.
        val entity: ClueMessageEntity.ListEntity? = selectItem
        entity?.status = "2"
        entity?.status_name = "已读"
        adapter.notifyDataSetChanged()
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * An intent delivered to a running instance reloads page one while keeping the current list
     * visible.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        refresh()
    }

    inner class Adapter(context: Context) : BaseAdapter<ClueMessageEntity.ListEntity>(context) {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return getNormalViewHolder(parent)
        }

        private fun getNormalViewHolder(parent: ViewGroup): BaseViewHolder {
            return getViewHolder(inflater.inflate(getLayoutId(), parent, false))
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // If dataList is null, entity is null, and every field below is set to null text.
            val entity: ClueMessageEntity.ListEntity? = dataList?.get(position)
            val viewHolder = holder as CommViewHolder
            if (viewHolder.textContent != null) {
                viewHolder.textContent!!.text = entity?.text
            }
            // A null entity or null inputtime is not equal to "" here, so it takes the else branch
            // and sets null text.
            if (entity?.inputtime.equals("")) {
                if (viewHolder.textDate != null) {
                    viewHolder.textDate!!.text = ""
                }
            } else {
                if (viewHolder.textDate != null) {
                    viewHolder.textDate!!.text = entity?.inputtime
                }
            }
            if (viewHolder.readStatus != null) {
                viewHolder.readStatus!!.text = entity?.status_name
            }
            // Any status other than "1", including null, gets the fixed colour. loadSucessComplete
            // sets status to "2", so a clicked row changes from red on the next bind.
            if (entity?.status.equals("1")) {
                if (viewHolder.readStatus != null) {
                    viewHolder.readStatus!!.setTextColor(Color.RED)
                }
            } else {
                if (viewHolder.readStatus != null) {
                    viewHolder.readStatus!!.setTextColor(Color.parseColor("#43be5f"))
                }
            }
            // The listener is set again on every bind, so the entity matches the row's latest
            // binding.
            holder.itemView.setOnClickListener {
                // Set before the request so loadSucessComplete can find the entity it should
                // update.
                selectItem = entity
                viewModel.editeMessage(entity)
            }
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return NormalViewHolder(itemView)
        }

        inner class NormalViewHolder(itemView: View) :
            CommViewHolder(itemView)


        override fun getLayoutId(): Int {
            return R.layout.ch_clue_message_item_layout
        }
    }

    /**
     * Each field is null if the layout lacks that id, which is why onBindViewHolder checks every
     * field before using it.
     */
    open inner class CommViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var textContent: TextView?
        var textDate: TextView?
        var readStatus: TextView?

        init {
            textContent = itemView.findViewById<View>(R.id.textContent) as TextView?
            textDate = itemView.findViewById<View>(R.id.textDate) as TextView?
            readStatus = itemView.findViewById<View>(R.id.readStatus) as TextView?
        }
    }


    /**
     * Left empty: this screen does nothing on these callbacks.
     */
    override fun onUpPageSuccess(t: MutableList<ClueMessageEntity.ListEntity>?) {
    }

    override fun loadDepartSuccess(t: List<ClueMessageEntity.ListEntity>?) {
    }

    override fun onLoadFail(t: String?) {
    }

    /**
     * Load-more is finished first, even when t is null; in that case the adapter is only
     * re-notified.
     */
    override fun onNextPageSuccess(t: MutableList<ClueMessageEntity.ListEntity>?) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        if (t != null) {
            adapter.dataList?.addAll(t)
        }
        adapter.notifyDataSetChanged()
    }

    override fun loadPushComplete(t: String?) {
    }

    /**
     * setDataList replaces the old rows. For example, an empty first page gives itemCount 0, so
     * the status view shows its empty state.
     */
    override fun onFirstPageSuccess(t: MutableList<ClueMessageEntity.ListEntity>?) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
        adapter.setDataList(t)
        if (adapter.itemCount == 0) {
            findViewById<StatusView>(R.id.statusView).onEmpty()
        } else {
            findViewById<StatusView>(R.id.statusView).onSuccess()
        }
    }

    /**
     * Both indicators are finished as failed because the failure may come from either a refresh or
     * a load-more.
     */
    override fun onFail(t: String?) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Unlike startLoad, this skips statusView.onLoad(), so pull-to-refresh keeps the list on
     * screen.
     */
    private fun refresh() {
        viewModel.firstPage()
    }

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.titleBar).text = "线索消息"

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refresh()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            viewModel.nextPage()
        }
        findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
            RecycleViewDivider(
                this,
                RecyclerView.HORIZONTAL, 2,
                ContextCompat.getColor(this, R.color.line_color)
            )
        )
        val layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.listView)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.listView).adapter = adapter
        // Runs after the adapter is attached, so the first-page result has a list to fill.
        startLoad()

    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.firstPage()
    }

    /**
     * Delivered on the main thread because refresh ends up touching views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResMessageUpdate(event: Event.OnResMessageUpdate) {
        refresh()
    }
    override fun getLayoutId(): Int {
        return R.layout.ch_clue_message_list_activity
    }
}
