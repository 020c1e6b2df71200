/*
 * Shows a paged clue list whose ClueTableListViewModel is created lazily and reports through the
 * PageView callbacks. Set listener and disableClick before initView, which copies them into the
 * adapter. refreshListFragment, startLoad and refresh all push loadType into the view model before
 * requesting the first page. Load-more asks for the next page. onFirstPageSuccess replaces or
 * appends adapter data depending on the view model's isFirst flag.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.adapter.ClueItemListAdapter
import com.dalrerel.cloudcoach.clue.model.ClueItemEntity
import com.dalrerel.cloudcoach.clue.viewmodel.ClueTableListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

open class ClueTableListFragment : BaseFragment(), PageView<Any?> {
    protected var listener: BaseAdapter.OnItemClick? = null
    open var index: Int = 0
    var adapter: ClueItemListAdapter? = null
        private set

    fun setOnItemClick(listener: BaseAdapter.OnItemClick) {
        this.listener = listener
    }

    /**
     * This is copied into the adapter only in initView, so later changes do not reach an existing
     * adapter.
     */
    var disableClick: Boolean = false
    override fun getLayoutId(): Int {
        return R.layout.ch_clue_table_list_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        this.view?.findViewById<StatusView>(R.id.statusView)!!.bindView(this)
        adapter = ClueItemListAdapter(requireActivity())
        adapter?.disableClick = disableClick

        adapter?.setOnItemClick(listener)
        this.view?.findViewById<RecyclerView>(R.id.listView)!!.layoutManager =
            LinearLayoutManager(activity)
        this.view?.findViewById<RecyclerView>(R.id.listView)!!.adapter = adapter
        this.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
            .setOnLoadMoreListener { getListViewModel()?.nextPage() }
    }

    protected var viewModel: ClueTableListViewModel? = null
    /**
     * onFirstPageSuccess reads the viewModel field directly, so an override that does not store
     * its instance there makes isFirst read as false.
     */
    open fun getListViewModel(): ClueTableListViewModel? {
        if (viewModel == null) {
            viewModel = ClueTableListViewModel(this)
        }
        return viewModel
    }

    /**
     * Only the arguments reach the view model; the param_json and keyword properties are not read.
     */
    open fun refreshListFragment(param_json: String, keyword: String) {
        view?.findViewById<StatusView>(R.id.statusView)!!.onLoad()

        getListViewModel()?.loadType = loadType
        getListViewModel()?.param_json = param_json
        getListViewModel()?.searchText = keyword
        getListViewModel()?.loadType = loadType
        getListViewModel()?.firstPage()
    }
    var loadType: Int = 1
    open var param_json: String = ""
    open var keyword: String = ""
    override fun startLoad() {
        view?.findViewById<StatusView>(R.id.statusView)!!.onLoad()
        getListViewModel()?.loadType = loadType
        getListViewModel()?.firstPage()
    }

    override fun onLoadFail(t: String) {

    }

    override fun loadDepartSuccess(t: List<*>?) {

    }

    override fun onUpPageSuccess(t: List<*>?) {
        view?.findViewById<StatusView>(R.id.statusView)!!.onSuccess()


    }

    override fun onFirstPageSuccess(t: List<*>?) {
        view?.findViewById<StatusView>(R.id.statusView)!!.onSuccess()
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(true)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore(true)
        // For example, 20 rows with isFirst true replace the adapter list, while 20 rows with
        // isFirst false are appended and redrawn. A null or empty first page shows empty, and an
        // empty later page keeps the success state. The casts are unchecked.
        if (t != null && !t.isEmpty()) {
            if (viewModel?.isFirst == true) {
                adapter?.setDataList(t as MutableList<ClueItemEntity.ListEntity?>?)
            } else {
                // If the adapter's dataList is null, nothing is appended.
                adapter?.dataList?.addAll(t as MutableList<ClueItemEntity.ListEntity?>)
                adapter?.notifyDataSetChanged()
            }

            view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
        } else {
            if (viewModel?.isFirst == true) {
                view?.findViewById<StatusView>(R.id.statusView)?.onEmpty()
            }
        }
    }

    override fun onNextPageSuccess(t: List<*>?) {

    }

    /**
     * Both finish calls pass false, so whichever refresh or load-more indicator is running stops
     * as failed.
     */
    override fun onFail(t: String) {
        view?.findViewById<StatusView>(R.id.statusView)!!.onFail()
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(false)
    }

    /**
     * The list reloads from page one each time the fragment is shown again through a show/hide
     * transaction.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // 相当于 fragment 的 onResume
            refresh()
        }
    }

    /**
     * Unlike startLoad, this does not switch the status view to loading, so current rows stay
     * visible during the reload.
     */
    private fun refresh() {
        getListViewModel()?.loadType = loadType

        getListViewModel()?.firstPage()
    }
}
