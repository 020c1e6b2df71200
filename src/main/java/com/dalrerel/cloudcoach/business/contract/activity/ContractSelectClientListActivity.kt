/*
 * Shows a pageable list of clients for a contract and returns the one the user taps.
 * Pull-to-refresh calls viewModel.firstPage() and load-more calls viewModel.nextPage(). The view
 * model reports results back through the PageView callbacks, which fill the adapter and stop the
 * refresh indicators. A tap posts Event.OnClientSelectItem on the default EventBus with the item's
 * id and trade name, then closes the activity.
 */
package com.dalrerel.cloudcoach.business.contract.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.adapter.ContractSelectClientAdapter
import com.dalrerel.cloudcoach.business.contract.model.ContractSelectClientEntity
import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractSelectClientListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.widget.ToastUtil
import kotlinx.android.synthetic.main.ch_contract_select_client_list_activity.*
import org.greenrobot.eventbus.EventBus

class ContractSelectClientListActivity : BaseActivity(), PageView<ContractSelectClientEntity.ListEntity> {
    /**
     * Built lazily with this activity as the PageView, so its page results come back to the
     * callbacks below.
     */
    private val viewModel by lazy { ContractSelectClientListViewModel(this) }

    private val adapter by lazy { ContractSelectClientAdapter(this) }

    var manager: LinearLayoutManager? = null

    override fun onUpPageSuccess(list: List<ContractSelectClientEntity.ListEntity>?) {
    }

    override fun onNextPageSuccess(list: List<ContractSelectClientEntity.ListEntity>?) {
        refreshView.finishLoadMore(true)
        // Results are added only when both the page list and adapter.dataList are non-null, but
        // the adapter is notified either way.
        list?.let { adapter.dataList?.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    override fun onFirstPageSuccess(list: List<ContractSelectClientEntity.ListEntity>?) {
        // Both indicators are stopped because a first page may arrive while either one is showing.
        refreshView.finishRefresh(true)
        refreshView.finishLoadMore(true)

        if (!list.isNullOrEmpty()) {
            // When isFirst is true, the list replaces the adapter's data; otherwise it is appended
            // and the adapter is notified.
            if (viewModel.isFirst) {
                adapter.dataList = list
            } else {
                adapter.dataList?.addAll(list)
                adapter.notifyDataSetChanged()
            }

            statusView?.onSuccess()
        } else {
            // A null or empty first page shows the empty state
            if (viewModel.isFirst) {
                statusView?.onEmpty()
            }
        }

    }

    /**
     * Either load may have failed, so both indicators are finished with false before the error
     * toast.
     */
    override fun onFail(error: String?) {
        refreshView.finishRefresh(false)
        refreshView.finishLoadMore(false)
        ToastUtil.showShortToast(error)
    }

    override fun onLoadFail(error: String?) {
    }

    override fun getLayoutId(): Int = R.layout.ch_contract_select_client_list_activity

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "客户列表"
        filterImageView.visibility = View.GONE
        rightButton.visibility = View.GONE
        backButton.setOnClickListener { finish() }

        manager = LinearLayoutManager(this)
        manager?.orientation = RecyclerView.VERTICAL

        dataListView.addItemDecoration(
                DividerItemDecoration(
                        this@ContractSelectClientListActivity,
                        DividerItemDecoration.VERTICAL)
        )
        dataListView.layoutManager = manager
        dataListView.adapter = adapter
        refreshView.setOnRefreshListener {
            viewModel.firstPage()
        }
        refreshView.setOnLoadMoreListener {
            viewModel.nextPage()
        }

        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // If dataList is null, item is null and both event fields become the string
                // "null".
                var item = adapter?.dataList?.get(position)
                EventBus.getDefault().post(
                        Event.OnClientSelectItem(item?.id.toString(), item?.trade_name.toString())
                )
                finish()
            }

        })
        // Runs after the listeners are set, so the refresh reaches firstPage() for the first load.
        refreshView.autoRefresh()
    }

    override fun loadDepartSuccess(list: List<ContractSelectClientEntity.ListEntity>?) {

    }
}
