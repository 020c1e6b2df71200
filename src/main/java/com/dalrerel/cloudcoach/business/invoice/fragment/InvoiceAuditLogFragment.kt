/*
 * Shows the audit record of one item, picked by id, as a vertical history list and a four-column
 * progress grid, both filled from one InvoiceAuditDataEntity. startLoad copies id into the view
 * model returned by getListTool and asks it to refresh. The view model answers through
 * refreshComplete or refreshFail, which settle the pull-to-refresh layout and the StatusView. The
 * isRefresh flag links these steps, so showing the fragment again reloads it only until one load
 * has succeeded.
 */
package com.dalrerel.cloudcoach.business.invoice.fragment

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.adapter.InvoiceAuditLogAdapter
import com.dalrerel.cloudcoach.business.invoice.adapter.InvoiceAuditProgressAdapter
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceAuditDataEntity
import com.dalrerel.cloudcoach.business.invoice.viewmodel.InvoiceAuditLogListViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

open class InvoiceAuditLogFragment : BaseFragment(), RefreshItemView<InvoiceAuditDataEntity> {
    // Getter renamed so it does not clash with Fragment.getId()
    @get:JvmName("getId_2")
    var id: String = ""
    private val viewModel by lazy {
        InvoiceAuditLogListViewModel(this)
    }

    private val adapter by lazy {
        InvoiceAuditLogAdapter(requireActivity())
    }

    private val processAdapter by lazy {
        InvoiceAuditProgressAdapter(requireActivity())
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_audit_log_fragment_layout;
    }

    /**
     * Open so a subclass can supply another view model; startLoad goes through this method rather
     * than the viewModel field.
     */
    open fun getListTool() : InvoiceAuditLogListViewModel {
        return viewModel
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.auditHistoryListView).layoutManager =  object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }.apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        requireView().findViewById<RecyclerView>(R.id.auditHistoryListView).adapter = adapter


        // Four columns with vertical scrolling turned off, so the grid does not scroll by itself.
        requireView().findViewById<RecyclerView>(R.id.auditListView).layoutManager =  object : GridLayoutManager(activity,4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.auditListView).adapter = processAdapter
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this as Loading)
    }

    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        getListTool().id = id
        getListTool().refresh();
    }

    /**
     * Only refreshComplete sets this; a failed load leaves it false, so the next show tries again.
     */
    private var isRefresh = false;

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden && !isRefresh){
            startLoad()
        }
    }


    override fun refreshComplete(t: InvoiceAuditDataEntity?) {

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)

        isRefresh = true
        adapter.setDataList(t?.history)

        // Falls back to 0 when single_audit or its progress is missing; a progress that converts
        // to 75 gives 75.
        processAdapter.progress = t?.single_audit?.progress?.toInt()?:0
        processAdapter.setDataList(t?.single_list)
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        // Only the history list decides the empty state, so a filled progress grid with no history
        // still shows empty.
        if(adapter.dataList?.isEmpty() == true){
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        }

        // Lay out the history list again after a short delay
        Handler().postDelayed({
            // The safe call skips the request if the fragment's view is gone when the 500 ms delay
            // ends.
            view?.findViewById<RecyclerView>(R.id.auditHistoryListView)?.requestLayout()
        },500)

    }

    /**
     * isRefresh stays unchanged, so a failure does not stop the reload on the next show.
     */
    override fun refreshFail(t: String?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(false)
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
    }
}
