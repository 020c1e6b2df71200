/*
 * Shows a paged list of contract log entries in a RecyclerView, with a pull-to-refresh layout and
 * a StatusView for loading, empty and failure states. startLoad copies id and isPayment into the
 * list view model and asks it for the first page. The PageView callbacks handle the results: a
 * first page replaces the adapter data and sets isRefresh, a next page appends to it. Once a first
 * page has succeeded, showing the fragment again no longer reloads it.
 */
package com.dalrerel.cloudcoach.business.contract.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.adapter.ContractLogAdapter
import com.dalrerel.cloudcoach.business.contract.model.ContractLogDataEntity
import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractLogListViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

open class ContractLogFragment : BaseFragment(), PageView<ContractLogDataEntity.DataEntity> {
    /**
     * Kept as a field so it can be read after initView has created it; it is null until then.
     */
    var manager: LinearLayoutManager? = null
    /**
     * Built lazily with this fragment as its PageView, so it first exists when getListTool is
     * called.
     */
    private val viewModel: ContractLogListViewModel by lazy {
        ContractLogListViewModel(this)
    }

    /**
     * requireActivity() throws if the fragment is detached, so the adapter must first be touched
     * while attached, as initView does.
     */
    private val adapter: ContractLogAdapter by lazy {
        ContractLogAdapter(requireActivity())
    }
    // Fragment already declares getId(), so the getter gets its own JVM name
    @get:JvmName("getId_2")
    var id: String = "";
    /**
     * Copied into the view model on each startLoad, so a change only applies from the next load.
     */
    var isPayment: Boolean? = false;

    override fun initView(view: View, savedInstanceState: Bundle?) {

        manager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        manager!!.orientation = (RecyclerView.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.dataListView).addItemDecoration(
            DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        )
        requireView().findViewById<RecyclerView>(R.id.dataListView).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.dataListView).adapter = adapter
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
    }

    /**
     * startLoad reaches the view model only through this method, so an override decides which view
     * model gets id and isPayment.
     */
    open fun getListTool(): ContractLogListViewModel {
        return viewModel;
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_log_fragment_layout
    }

    /**
     * Shown again before any first page has succeeded (for example after a failure), the list
     * reloads; after one success it stays as it is.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && !isRefresh) {
            startLoad()
        }
    }

    /**
     * Set only in onFirstPageSuccess and never cleared here, so it stops later reloads from
     * onHiddenChanged.
     */
    private var isRefresh: Boolean = false;

    /**
     * The StatusView enters its loading state before the request, and the parameters are set
     * before firstPage so that request uses them.
     */
    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        getListTool().id = id;
        getListTool().isPayment = isPayment
        getListTool().firstPage()
    }

    /**
     * Only closes both refresh indicators; the adapter data is left as it was.
     */
    override fun onUpPageSuccess(t: List<ContractLogDataEntity.DataEntity>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
    }

    override fun onNextPageSuccess(t: List<ContractLogDataEntity.DataEntity>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
        if (t != null) {
            // With a null dataList the safe call skips the append, yet the full notify below still
            // runs.
            adapter.dataList?.addAll(t)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onFirstPageSuccess(t: List<ContractLogDataEntity.DataEntity>?) {
        isRefresh = true;
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
        isRefresh = true;
        // Replaces rather than appends, so a refresh drops earlier pages.
        adapter.setDataList(t)
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        // The == true check means a null dataList shows the success state, not the empty one.
        if (adapter.dataList?.isEmpty() == true) {
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        }
    }

    override fun onFail(t: String?) {
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
    }

    override fun loadDepartSuccess(t: List<ContractLogDataEntity.DataEntity>?) {

    }

    override fun onLoadFail(t: String?) {

    }


}
