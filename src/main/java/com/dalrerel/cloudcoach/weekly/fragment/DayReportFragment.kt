/*
 * Shows a paged list of day reports with pull-to-refresh and load-more. initView creates the view
 * model, wires the refresh callbacks, sets up the list, then calls startLoad, which shows the
 * loading state and requests the first page. The view model answers through the PageView
 * callbacks: a first page replaces the adapter data, a next page is appended, and failures end any
 * running refresh or load-more.
 */
package com.dalrerel.cloudcoach.weekly.fragment

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.weekly.adapter.DayReportAdapter
import com.dalrerel.cloudcoach.weekly.entity.DayReportEntity
import com.dalrerel.cloudcoach.weekly.viewmodel.DayReportListViewModel
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

open class DayReportFragment : BaseFragment(), PageView<DayReportEntity.ListDTO> {
    protected val adapter: DayReportAdapter by lazy { DayReportAdapter(requireActivity()) }
    protected var viewModel: DayReportListViewModel?=null

    /**
     * Creates the view model once and caches it in viewModel. Subclasses override this to supply a
     * different model. initView must call it first, because the listeners and startLoad use
     * viewModel?. and would do nothing while it is null.
     */
    open fun getListViewModel(): DayReportListViewModel {
        if (viewModel==null){
            viewModel=DayReportListViewModel(this)
        }
        return viewModel!!
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        getListViewModel()
        // A pull-down refresh restarts at the first page, and a pull-up asks for the next page.
        this.view?.findViewById<SmartRefreshLayout?>(R.id.refreshLayout)!!.setOnRefreshListener { viewModel?.firstPage() }
        this.view?.findViewById<SmartRefreshLayout?>(R.id.refreshLayout)!!.setOnLoadMoreListener { viewModel?.nextPage() }
        this.view?.findViewById<RecyclerView?>(R.id.listView)?.addItemDecoration(RecycleViewDivider(requireActivity(), LinearLayoutManager.HORIZONTAL, 1, ContextCompat.getColor(requireActivity(), R.color.line_color)))
        val layoutManager = WrapContentLinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        this.view?.findViewById<RecyclerView?>(R.id.listView)?.layoutManager=layoutManager
        this.view?.findViewById<RecyclerView?>(R.id.listView)!!.adapter = adapter
        // Runs last, so the adapter is already attached when the first page arrives.
        startLoad()
    }

    override fun startLoad() {
        view?.findViewById<StatusView?>(R.id.statusView)!!.onLoad()
        viewModel?.firstPage()
    }

    override fun onLoadFail(t: String?) {
        view?.findViewById<StatusView?>(R.id.statusView)!!.onFail()
        ToastUtils.alert(requireActivity(), t)
    }

    /**
     * Builds a new list from the current data followed by the new page, for example 10 existing
     * plus 10 new gives 20 rows. A null on either side adds nothing. The whole list is then
     * redrawn.
     */
    override fun onNextPageSuccess(t: List<DayReportEntity.ListDTO>?) {
        view?.findViewById<SmartRefreshLayout?>(R.id.refreshLayout)!!.finishLoadMore(true)

        val list = mutableListOf<DayReportEntity.ListDTO>()

        adapter.dataList?.let { list.addAll(it) }
        t?.let { list.addAll(it) }
        adapter.dataList = list
        adapter.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_day_report_fragment
    }

    override fun loadDepartSuccess(t: List<DayReportEntity.ListDTO>?) {

    }

    /**
     * Replaces the data rather than appending to it, so a refresh drops every page loaded before.
     */
    override fun onFirstPageSuccess(t: List<DayReportEntity.ListDTO>?) {
        view?.findViewById<StatusView?>(R.id.statusView)!!.onSuccess()
        view?.findViewById<SmartRefreshLayout?>(R.id.refreshLayout)!!.finishRefresh(true)
        adapter.dataList=t
    }

    override fun onUpPageSuccess(t: List<DayReportEntity.ListDTO>?) {
    }

    /**
     * Ends both the refresh and the load-more, since it does not track which one was running.
     */
    override fun onFail(t: String?) {
        view?.findViewById<SmartRefreshLayout?>(R.id.refreshLayout)!!.finishRefresh()
        view?.findViewById<SmartRefreshLayout?>(R.id.refreshLayout)!!.finishLoadMore()
    }
}
