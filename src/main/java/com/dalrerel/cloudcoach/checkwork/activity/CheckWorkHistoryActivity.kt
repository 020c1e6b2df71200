/*
 * Shows the user's attendance records in a paged list with pull-to-refresh and load-more, together
 * with a list of clock types that the adapter uses. startLoad requests the first page of records
 * and the type list from CheckWorkHistoryViewModel. Results come back through two refreshComplete
 * overloads. The list overload stores the types and hands them to the adapter as reason_array. The
 * single-item overload replaces one record after an OnClockRefresh event asks the view model to
 * reload it.
 */
package com.dalrerel.cloudcoach.checkwork.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.adapter.WorkHistoryAdapter
import com.dalrerel.cloudcoach.checkwork.model.MyClockTypeEntity
import com.dalrerel.cloudcoach.checkwork.model.WorkData
import com.dalrerel.cloudcoach.checkwork.viewmodel.CheckWorkHistoryViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_check_work_history.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

class CheckWorkHistoryActivity : BaseActivity(), PageView<WorkData.ListDTO>, RefreshItemView<WorkData.ListDTO>,
    RefreshListView<MyClockTypeEntity?> {
    private val viewModel: CheckWorkHistoryViewModel by lazy {
        CheckWorkHistoryViewModel(this)
    }
    /**
     * Set only in refreshComplete(list), and reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var typeArray: ArrayList<MyClockTypeEntity>
    private val adapter: WorkHistoryAdapter by lazy {
        WorkHistoryAdapter(this)
    }

    override fun refreshComplete(list: List<MyClockTypeEntity?>?) {
        // The cast requires the delivered list to be an ArrayList, and the adapter holds the same
        // list object as typeArray.
        typeArray = list as ArrayList<MyClockTypeEntity>
        adapter.reason_array = typeArray
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverSaveProjectSuccess(event: Event.OnClockRefresh) {
        // A null id or work_type is sent as an empty string, and the result arrives in
        // refreshComplete(t) or refreshFail.
        viewModel.refreshItem(event.id ?: "", event.work_type ?: "")
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility=View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text="我的考勤记录"
        // INVISIBLE hides the button but keeps its space in the title bar.
        rightButton.visibility=View.INVISIBLE
        backButton.setOnClickListener {
            finish()
        }
        val linearLayoutManager = LinearLayoutManager(this)
        listView?.layoutManager = linearLayoutManager
        listView?.adapter = adapter
        listView?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        refreshLayout.setOnRefreshListener {
            loadFirst()
        }
        refreshLayout.setOnLoadMoreListener {
            viewModel.nextPage()
        }
        startLoad()
    }

    override fun startLoad() {
        // Both requests are issued one after the other without waiting, and each has its own
        // callback.
        loadFirst()
        viewModel.loadTypeData()
    }

    private fun loadFirst() {
        viewModel.firstPage()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_check_work_history
    }

    override fun onFirstPageSuccess(t: List<WorkData.ListDTO>?) {
        // Unlike the leave list, this shows the success state even when the page is null or empty.
        statusView.onSuccess()
        refreshLayout.finishRefresh(true)
        adapter.setDataList(t)
    }

    override fun onNextPageSuccess(t: List<WorkData.ListDTO>?) {
        refreshLayout.finishLoadMore(true)
        // A null page adds nothing, but notifyDataSetChanged still runs, and an empty page ends
        // load-more without a message.
        if (t != null) {
            adapter.dataList?.addAll(t)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onUpPageSuccess(t: List<WorkData.ListDTO>?) {

    }

    override fun onFail(t: String?) {
        refreshLayout.finishRefresh(true)
        refreshLayout.finishLoadMore(true)
        statusView.onFail()
    }

    override fun onLoadFail(t: String?) {

    }

    override fun refreshComplete(t: WorkData.ListDTO) {
        // The record reloaded after an OnClockRefresh event is handed to the adapter's
        // replaceItem.
        adapter.replaceItem(t)
    }

    override fun refreshFail(t: String?) {
        // Shows the error text from a failed single-record reload as a toast.
        ToastUtils.alert(this@CheckWorkHistoryActivity, t)
    }

    override fun loadDepartSuccess(t: List<WorkData.ListDTO>?) {

    }

}
