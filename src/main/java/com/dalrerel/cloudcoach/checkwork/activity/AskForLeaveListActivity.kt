/*
 * Shows a paged list of leave requests with pull-to-refresh and load-more, driven by
 * AskForLeaveListViewModel, which reports back through the PageView and RefreshItemView callbacks
 * on this activity. initView wires the title bar, list and refresh layout, then calls startLoad,
 * which asks for the first page. Swipe-to-refresh repeats that request, and load-more asks for the
 * next page. A first-page result replaces the adapter's list, while a next-page result is appended
 * to it. EventBus handlers on the main thread reload from page one after an update or delete
 * event, or request a single-item refresh after a clock event.
 */
package com.dalrerel.cloudcoach.checkwork.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.adapter.AskForLeaveListAdapter
import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveListEntity
import com.dalrerel.cloudcoach.checkwork.viewmodel.AskForLeaveListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import kotlinx.android.synthetic.main.ch_ask_for_leave_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AskForLeaveListActivity : BaseActivity(), PageView<AskOfLeaveListEntity.ListDTO>,
    RefreshItemView<AskOfLeaveListEntity.ListDTO> {
    /**
     * The view model gets this activity as its view, so its results come back through
     * onFirstPageSuccess, onNextPageSuccess, onFail and refreshFail.
     */
    private val viewModel: AskForLeaveListViewModel by lazy {
        AskForLeaveListViewModel(this)
    }
    private val adapter: AskForLeaveListAdapter by lazy {
        AskForLeaveListAdapter(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverSaveProjectSuccess(event: Event.OnClockRefresh) {
        // A null event id is sent to the view model as an empty string.
        viewModel.refreshItem(event.id ?: "")
    }


    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "请假列表"
        rightButton.text = "申请"
        rightButton.visibility = View.VISIBLE
        // Passing null for all four drawables leaves the right button showing only its text.
        rightButton?.setCompoundDrawables(null, null, null, null)
        rightButton.setOnClickListener {
            val args = Bundle()
            // The edit screen is opened with an empty Bundle, so no existing request is passed to
            // it.
            IntentUtils.startActivity(
                this, args, AskForLeaveEditActivity::class.java
            )
        }
        backButton.setOnClickListener {
            finish()
        }
        val linearLayoutManager = LinearLayoutManager(this)
        listView?.layoutManager = linearLayoutManager
        listView?.adapter = adapter
        listView?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // A pull-to-refresh starts again from page one and replaces the whole list instead of
        // appending to it.
        refreshLayout.setOnRefreshListener {
            loadFirst()
        }
        refreshLayout.setOnLoadMoreListener {
            viewModel.nextPage()
        }
        // The load starts only after the adapter and refresh listeners are attached, so the first
        // result has a list to fill and a refresh indicator to close.
        startLoad()
    }

    override fun startLoad() {
        loadFirst()
    }

    private fun loadFirst() {
        viewModel.firstPage()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_ask_for_leave_list
    }

    override fun onFirstPageSuccess(t: List<AskOfLeaveListEntity.ListDTO>?) {
        // A null list and an empty list both show the empty state, and the refresh indicator is
        // finished either way.
        if (!t.isNullOrEmpty()) statusView.onSuccess() else statusView.onEmpty()
        refreshLayout.finishRefresh(true)
        // The adapter keeps this list object, possibly null, and later pages are appended to it
        // with addAll.
        adapter.dataList = t
    }

    override fun onNextPageSuccess(t: List<AskOfLeaveListEntity.ListDTO>?) {
        refreshLayout.finishLoadMore(true)
        // An empty page shows a no-more-data toast. A null page only ends the load-more indicator.
        if (t?.isEmpty() == true) {
            ToastUtils.alert(this@AskForLeaveListActivity, "没有更多数据")
        } else if (t != null) {
            // If the first page set dataList to null, the safe call skips the append.
            adapter.dataList?.addAll(t)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onUpPageSuccess(t: List<AskOfLeaveListEntity.ListDTO>?) {

    }

    override fun onFail(t: String?) {
        // Both indicators are finished because the failure may come from either the first-page
        // request or the next-page request.
        refreshLayout.finishRefresh(true)
        refreshLayout.finishLoadMore(true)
        statusView.onFail()
    }

    override fun onLoadFail(t: String?) {

    }

    override fun refreshComplete(t: AskOfLeaveListEntity.ListDTO?) {

    }

    override fun refreshFail(t: String?) {
        ToastUtils.alert(this@AskForLeaveListActivity, t)
    }

    override fun loadDepartSuccess(t: List<AskOfLeaveListEntity.ListDTO>?) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverSaveProjectSuccess(event: Event.OnUpdateAskOfLeave) {
        loadFirst()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverSaveProjectSuccess(event: Event.OnDelAskOfLeave) {
        loadFirst()
    }
}
