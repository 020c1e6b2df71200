/*
 * Shows a paged list of invoice log entries in a RecyclerView with dividers, loading them through
 * InvoiceLogListViewModel, which reports back through the PageView callbacks. startLoad puts the
 * status view into its loading state, hands the current id to the view model and requests the
 * first page. onFirstPageSuccess replaces the adapter's list, while onNextPageSuccess appends to
 * it. The isRefresh flag ties loading to visibility: until a first page has arrived, showing the
 * fragment again starts a new load.
 */
package com.dalrerel.cloudcoach.business.invoice.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.adapter.InvoiceLogAdapter
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceLogDataEntity
import com.dalrerel.cloudcoach.business.invoice.viewmodel.InvoiceLogListViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class InvoiceLogFragment : BaseFragment(), PageView<Any?> {
    /**
     * Becomes true only after a first page arrives, so a failed or unfinished load is retried the
     * next time the fragment is shown.
     */
    private var isRefresh = false
    var manager: LinearLayoutManager? = null
    /**
     * Copied into the view model at each startLoad, so it has to be set before loading begins.
     */
    var id: String? = ""
    private val viewModel by lazy {
        InvoiceLogListViewModel(this)
    }
    private val adapter: InvoiceLogAdapter by lazy {
        InvoiceLogAdapter(requireActivity())
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        manager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        manager?.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.dataListView).addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )
        )
        requireView().findViewById<RecyclerView>(R.id.dataListView).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.dataListView).adapter = adapter
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_log_fragment_layout
    }

    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.id = id
        viewModel.firstPage()
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads only when the fragment becomes visible and no first page has succeeded yet.
        if (!hidden && !isRefresh) {
            startLoad()
        }
    }

    override fun onUpPageSuccess(t: MutableList<Any?>?) {
        // Every page result ends both the pull-to-refresh and the load-more animations on the
        // refresh layout.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
    }

    override fun onNextPageSuccess(t: MutableList<Any?>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)

        if (t != null) {
            // The incoming items are cast to DataEntity and appended; a null page adds nothing,
            // and if the adapter has no list yet the append is skipped, but the adapter is redrawn
            // in every case.
            adapter.dataList?.addAll(t as Collection<InvoiceLogDataEntity.DataEntity>)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onFirstPageSuccess(t: MutableList<Any?>?) {
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
        isRefresh = true
        // This replaces the list rather than appending to it, so a repeated first-page load resets
        // it; an empty result then moves the status view from success to its empty state.
        adapter.setDataList(t as MutableList<InvoiceLogDataEntity.DataEntity>?)

        if (adapter.dataList?.isEmpty() == true) {
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        }

    }

    /**
     * isRefresh stays false here, so the next time the fragment is shown it loads again.
     */
    override fun onFail(t: String?) {
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
    }

    override fun loadDepartSuccess(t: MutableList<Any?>?) {
    }

    override fun onLoadFail(t: String?) {
    }

}
