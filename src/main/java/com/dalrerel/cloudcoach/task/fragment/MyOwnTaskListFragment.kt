/*
 * Drives a paged, pull-to-refresh task list: pulling down calls firstPage and pulling up calls
 * nextPage on a view model made lazily by getListViewModel, which subclasses override to change
 * the data source. Results come back through the PageView callbacks, which update statusView, stop
 * the refresh indicators and fill the adapter. initView must run before startLoad, since
 * statusView, refreshLayout and listView come from the inflated layout.
 */
package com.dalrerel.cloudcoach.task.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.model.SortNoEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.task.adapter.TaskListAdapter
import com.dalrerel.cloudcoach.task.model.TaskListEntity
import com.dalrerel.cloudcoach.task.viewmodel.TaskListViewModel
import kotlinx.android.synthetic.main.ch_my_own_task_item_list.*

open class MyOwnTaskListFragment : BaseFragment(), PageView<TaskListEntity.ListEntity> {
    protected var viewModel : TaskListViewModel? = null
    // Lazy, so requireActivity is only called on first use in initView, once the fragment is
    // attached.
    private val adapter : TaskListAdapter by lazy { TaskListAdapter(requireActivity()) }

    override fun getLayoutId(): Int {
        return R.layout.ch_my_own_task_item_list
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        statusView.bindView(this as Loading)

        refreshLayout.setOnRefreshListener {
            getListViewModel()?.firstPage()
        }
        refreshLayout.setOnLoadMoreListener {
            getListViewModel()?.nextPage()
        }

        listView.layoutManager = LinearLayoutManager(activity)
        listView.adapter = adapter

        startLoad()
    }

    // The list screen reads it as a property.
    @get:JvmName("listViewModel") val listViewModel: TaskListViewModel? get() = getListViewModel()

    // Creates the view model once and caches it in viewModel, so the listeners and callbacks all
    // share one instance.
    open fun getListViewModel(): TaskListViewModel? {
        if (viewModel == null) {
            viewModel = TaskListViewModel(this as BaseView)
        }
        return viewModel
    }

    override fun startLoad() {
        statusView.onLoad()
        getListViewModel()?.firstPage()
    }

    override fun onLoadFail(mes: String?) {
        TODO("Not yet implemented")
    }

    // Both indicators are stopped because the failure may come from either a refresh or a
    // load-more.
    override fun onFail(mes: String?) {
        statusView.onFail()
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
    }

    override fun onUpPageSuccess(list: MutableList<TaskListEntity.ListEntity>?) {
        statusView.onSuccess()
    }

    override fun onFirstPageSuccess(list: MutableList<TaskListEntity.ListEntity>?) {
        statusView.onSuccess()
        refreshLayout.finishRefresh(true)
        refreshLayout.finishLoadMore(true)
        // An empty result shows the empty state only on the first page. On a later page the
        // current rows stay as they are.
        if (list == null || list.isEmpty()) {
            if (viewModel?.isFirst() == true) statusView?.onEmpty()
            return
        }

        // The first page replaces the rows and later pages append to them, so 10 rows followed by
        // 10 more gives 20.
        if (viewModel?.isFirst() == true) {
            adapter.dataList = list
        } else {
            adapter.dataList?.addAll(list)
            adapter.notifyDataSetChanged()
        }

        statusView?.onSuccess()
    }

    override fun onNextPageSuccess(list: MutableList<TaskListEntity.ListEntity>?) {
    }

    override fun loadDepartSuccess(departs: MutableList<TaskListEntity.ListEntity>?) {
        TODO("Not yet implemented")
    }

    // Reloads through refreshLayout each time the fragment is shown again after being hidden.
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            refresh()
        }
    }

    private fun refresh() {
        refreshLayout.autoRefresh()
    }

}
