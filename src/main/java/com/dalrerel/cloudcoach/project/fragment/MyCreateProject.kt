/*
 * Shows a paged, pull-to-refresh list of project entries from CheckProjectListViewModel, which
 * calls back through the PageView methods. Pull-to-refresh and startLoad request the first page,
 * and load-more requests the next one. onFirstPageSuccess uses viewModel.isFirst to decide whether
 * incoming rows replace or extend the adapter's data. onFail marks the screen failed and stops
 * both indicators.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.project.adapter.ProjectCheckAdapter
import com.dalrerel.cloudcoach.project.model.ProjectCheckEntity
import com.dalrerel.cloudcoach.project.viewmodel.CheckProjectListViewModel
import kotlinx.android.synthetic.main.ch_check_project_list.*

open class MyCreateProject :BaseFragment(),PageView<Any?>{
    // Created lazily by getListViewModel. onFirstPageSuccess reads its isFirst flag directly.
    protected var viewModel: CheckProjectListViewModel? = null
    // Built on first access in initView, which requires the fragment to be attached to an
    // activity.
    private val adapter by lazy { ProjectCheckAdapter(requireActivity()) }

    override fun getLayoutId()=R.layout.ch_check_project_list

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        statusView.bindView(this)
        refreshLayout.setOnRefreshListener {
            getListViewModel()?.firstPage()
        }
        listView.layoutManager=LinearLayoutManager(activity)
        listView.adapter=adapter
        refreshLayout.setOnLoadMoreListener {
            getListViewModel()?.nextPage()
        }

        // Loading starts as soon as the view is ready, with the loading state shown first.
        startLoad()
    }

    open fun getListViewModel(): CheckProjectListViewModel? {
        if (viewModel==null){
            viewModel= CheckProjectListViewModel(this)
        }
        return viewModel
    }

    override fun startLoad() {
        statusView.onLoad()
        getListViewModel()?.firstPage()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            refresh()
        }
    }

    private fun refresh() {
        // autoRefresh fires the refresh listener, so showing the fragment again reloads from the
        // first page.
        refreshLayout.autoRefresh()
    }

    override fun onNextPageSuccess(t: MutableList<Any?>?) {
    }

    override fun onUpPageSuccess(t: MutableList<Any?>?) {
        statusView.onSuccess()
    }

    override fun onFirstPageSuccess(t: MutableList<Any?>?) {
        statusView.onSuccess()
        // Both the refresh and load-more indicators are closed here, whichever one started the
        // request.
        refreshLayout.finishRefresh(true)
        refreshLayout.finishLoadMore(true)
        Log.d("****", ""+viewModel?.mycheckedcount+viewModel?.mycheckedcount+viewModel?.myuncheckedcount)

        // A first page replaces the rows, and a later page is appended with a full redraw. For
        // example, 10 rows followed by a page of 5 gives 15. An empty later page leaves rows and
        // status untouched, and only an empty first page shows the empty state.
        if (t.isNullOrEmpty()==false){
            if (viewModel?.isFirst==true){
                adapter.setDataList(t as MutableList<ProjectCheckEntity.ListEntity>)
            }else{
                adapter.dataList?.addAll(t as MutableCollection<ProjectCheckEntity.ListEntity>)
                adapter.notifyDataSetChanged()
            }
            statusView?.onSuccess()
        }else{
            if (viewModel?.isFirst==true){
                statusView?.onEmpty()
            }
        }
    }

    override fun loadDepartSuccess(t: MutableList<Any?>?) {
        TODO("Not yet implemented")
    }

    override fun onFail(t: String?) {
        statusView.onFail()
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
    }

    override fun onLoadFail(t: String?) {
        TODO("Not yet implemented")
    }
}
