/*
 * Shows a pull-to-refresh, load-more list of resource review rows. initView connects refresh to
 * firstPage and load-more to nextPage on the view model, then starts the first load. The view
 * model reports back through the PageView callbacks, which fill the adapter and update the status
 * view and the refresh spinners. Subclasses change the data source only by overriding
 * getListViewModel, which creates the model once and caches it in viewModel.
 */
package com.dalrerel.cloudcoach.res.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.res.adapter.ResourceListAdapter
import com.dalrerel.cloudcoach.res.entity.ResourceReviewEntity
import com.dalrerel.cloudcoach.res.viewmodel.ResourceListViewModel
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.ch_resource_item_list.*

open class MyAppliedResource :
    BaseFragment(),
    PageView<ResourceReviewEntity.ListEntity> {

    // Lazy because requireActivity() throws before the fragment is attached; it is first built in
    // initView.
    private val adapter: ResourceListAdapter by lazy { ResourceListAdapter(requireActivity()) }

    protected var viewModel: ResourceListViewModel? = null
    // The JvmName keeps this getter from clashing with getListViewModel() on the JVM. It returns
    // only the cached model and never creates one, so it is null before the first load.
    val listViewModel: ResourceListViewModel? @JvmName("listViewModelValue") get() = viewModel

    open fun getListViewModel(): ResourceListViewModel? {
        if (viewModel == null) {
            viewModel = ResourceListViewModel(this);
        }
        return viewModel
    }

    // Each time the fragment becomes visible again, autoRefresh fires the refresh listener, which
    // reloads the first page.
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            refresh()
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        statusView.bindView(this)
        refreshLayout.setOnRefreshListener {
            getListViewModel()?.firstPage()
        }

        listView.layoutManager = LinearLayoutManager(activity)
        listView.adapter = adapter

        refreshLayout.setOnLoadMoreListener {
            getListViewModel()?.nextPage()
        }

        startLoad()
    }

    override fun startLoad() {
        statusView.onLoad()
        getListViewModel()?.firstPage()
    }


    private fun refresh() {
        refreshLayout.autoRefresh()
    }

    override fun onLoadFail(str: String?) {
        TODO("Not yet implemented")
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_resource_item_list
    }

    override fun loadDepartSuccess(list: List<ResourceReviewEntity.ListEntity?>?) {
        TODO("Not yet implemented")
    }

    override fun onUpPageSuccess(list: List<ResourceReviewEntity.ListEntity?>?) {
        statusView.onSuccess()
    }

    override fun onNextPageSuccess(list: List<ResourceReviewEntity.ListEntity?>?) {
    }

    override fun onFirstPageSuccess(list: List<ResourceReviewEntity.ListEntity?>?) {
        statusView.onSuccess()
        refreshLayout.finishRefresh(true)
        refreshLayout.finishLoadMore(true)
        // An empty result shows the empty state only when isFirst is true. On a later page with
        // zero rows, the existing rows stay on screen.
        if (list.isNullOrEmpty()) {
            if (viewModel?.isFirst == true) {
                statusView?.onEmpty()
            }
        } else {
            // isFirst replaces the adapter data; otherwise the rows are appended and the whole
            // list is redrawn.
            if (viewModel?.isFirst == true) {
                adapter.setDataList(list)
            } else {
                adapter.dataList?.addAll(list)
                adapter.notifyDataSetChanged()
            }
            statusView?.onSuccess()
        }
    }

    // Both spinners are stopped as failed, because either a refresh or a load-more may have been
    // running.
    override fun onFail(str: String?) {
        statusView.onFail()
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
    }


}
