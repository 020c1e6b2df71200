/*
 * Shows a paged, pull-to-refresh list of receivable rows and serves as the PageView callback
 * target for a lazily created ReceivableListViewModel. initView wires the refresh gesture to
 * firstPage and the load-more gesture to nextPage, then starts the first load. Results return
 * through onFirstPageSuccess, which replaces or appends the adapter's rows depending on the view
 * model's isFirst flag, and through onFail, which closes both gestures as failed. Subclasses
 * change only the data source, by overriding getListViewModel.
 */
package com.dalrerel.cloudcoach.business.receivable.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.receivable.adapter.ReceivableListAdapter
import com.dalrerel.cloudcoach.business.receivable.model.ReceivableDataListEntity
import com.dalrerel.cloudcoach.business.receivable.viewmodel.ReceivableListViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.PageView
import kotlinx.android.synthetic.main.ch_receivablelist_item_list.*

open class AllReceivableFragment : BaseFragment(), PageView<ReceivableDataListEntity.ListEntity> {
    // Protected so subclass overrides of getListViewModel fill this same slot; it stays null until
    // the first getListViewModel call.
    protected var viewModel: ReceivableListViewModel? = null
    // Builds the view model on first use and returns that instance afterwards, so every gesture
    // and callback drives one pager.
    open fun getListViewModel(): ReceivableListViewModel? {
        if (viewModel == null) {
            viewModel = ReceivableListViewModel(this)
        }
        return viewModel
    }

    // Lazy because requireActivity throws until the fragment is attached; it is first touched in
    // initView.
    private val adapter by lazy { ReceivableListAdapter(requireActivity()) }
    override fun initView(view: View, savedInstanceState: Bundle?) {
        statusView.bindView(this)
        refreshLayout.setOnRefreshListener { getListViewModel()?.firstPage() }
        listView.layoutManager = LinearLayoutManager(activity)
        listView.adapter = adapter
        refreshLayout.setOnLoadMoreListener { getListViewModel()?.nextPage() }
        startLoad()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_receivablelist_item_list
    }

    override fun startLoad() {
        statusView.onLoad()
        getListViewModel()?.firstPage()
    }

    // Showing a hidden fragment again calls autoRefresh, which drives the refresh listener set in
    // initView and so reloads from the first page.
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            refresh()
        }
    }

    private fun refresh() {
        refreshLayout.autoRefresh()
    }

    override fun onLoadFail(t: String?) {
        TODO("Not yet implemented")
    }

    override fun loadDepartSuccess(t: List<ReceivableDataListEntity.ListEntity>?) {
        TODO("Not yet implemented")
    }

    override fun onNextPageSuccess(t: List<ReceivableDataListEntity.ListEntity>?) {

    }

    override fun onUpPageSuccess(t: List<ReceivableDataListEntity.ListEntity>?) {
        statusView.onSuccess()
    }

    override fun onFirstPageSuccess(t: List<ReceivableDataListEntity.ListEntity>?) {
        statusView.onSuccess()
        refreshLayout.finishRefresh(true)
        refreshLayout.finishLoadMore(true)
        // When isFirst is true the rows replace the list; otherwise they are appended, so 10 rows
        // followed by 10 more shows 20, and appending needs dataList to be non-null already.
        if (t != null && t.isNotEmpty()) {
            if (this@AllReceivableFragment.viewModel?.isFirst == true) {
                adapter.dataList = t
            } else {
                adapter.dataList?.addAll(t)
                adapter.notifyDataSetChanged()
            }
            statusView?.onSuccess()
        } else {
            // An empty result shows the empty state only for the first page; an empty later page
            // leaves the current rows on screen.
            if (this@AllReceivableFragment.viewModel?.isFirst == true) {
                statusView?.onEmpty()
            }
        }
    }

    override fun onFail(t: String?) {
        statusView.onFail()
        // Both gestures are closed because this one failure callback serves refresh as well as
        // load-more.
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
    }
}
