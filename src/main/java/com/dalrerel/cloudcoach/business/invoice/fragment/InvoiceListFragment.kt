/*
 * Shows a paged, searchable list of invoices. Pull-to-refresh and load-more call firstPage and
 * nextPage on the view model from getListTool, which answers through the PageView callbacks:
 * onFirstPageSuccess replaces the adapter's list and onNextPageSuccess appends to it. The search
 * text is not filtered here; every edit is posted on the default EventBus as an
 * OnBackRefreshInvoiceSearch event. Tapping a row opens a detail page chosen by that row's
 * invoice_type.
 */
package com.dalrerel.cloudcoach.business.invoice.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceListActivity
import com.dalrerel.cloudcoach.business.invoice.adapter.InvoiceAdapter
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceDataEntity
import com.dalrerel.cloudcoach.business.invoice.viewmodel.InvoiceListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus

open class InvoiceListFragment : BaseFragment(), PageView<InvoiceDataEntity.ListEntity> {
    /**
     * Set by the first successful first-page load; until then, becoming visible starts a load.
     */
    private var isRefresh = false
    var manager: LinearLayoutManager? = null
    private val viewModel by lazy {
        InvoiceListViewModel(this)
    }

    private val adapter by lazy {
        InvoiceAdapter(requireActivity())
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        manager = LinearLayoutManager(requireActivity())
        manager?.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.dataListView).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.dataListView).addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.dataListView).adapter = adapter
        // Runs on every edit: it shows the delete button when the text is not empty, hides it when
        // empty, and posts the current text, which may be empty.
        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }
                EventBus.getDefault().post(Event.OnBackRefreshInvoiceSearch(s.toString()))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Clearing the text also triggers afterTextChanged, which hides the delete button.
        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            requireView().findViewById<EditText>(R.id.editSearch).setText("")
            EventBus.getDefault().post(Event.OnBackRefreshInvoiceSearch(""))
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).setOnRefreshListener {
            getListTool().firstPage()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).setOnLoadMoreListener {
            getListTool().nextPage()
        }
        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // Position indexes dataList, so it must match the rows the adapter is showing.
                val entity = adapter.dataList?.get(position)
                // Invoice type 4 opens the client detail page
                if (entity?.invoice_type?.toInt() == 4) {
                    AppManager.gotoInvoiceClientDetail(entity.getCommId())
                } else {
                    AppManager.gotoInvoiceDetail(entity?.getCommId())
                }
            }
        })
    }

    /**
     * Open so a subclass can supply its own view model; startLoad and both refresh listeners go
     * through this method.
     */
    open fun getListTool(): InvoiceListViewModel {
        return viewModel
    }

    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        getListTool().firstPage()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Reloads each time the fragment is shown, until a first page has loaded.
        if (!hidden && !isRefresh) {
            startLoad()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onNextPageSuccess(t: List<InvoiceDataEntity.ListEntity>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
        if (t != null) {
            adapter.dataList?.addAll(t as Collection<InvoiceDataEntity.ListEntity>)
        }
        adapter.notifyDataSetChanged()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onFirstPageSuccess(t: List<InvoiceDataEntity.ListEntity>?) {
        isRefresh = true
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
        // Replaces the list instead of appending, so a refresh drops earlier pages.
        adapter.setDataList(t)
        // Passes the viewModel field, not getListTool(), to a host InvoiceListActivity.
        if (activity is InvoiceListActivity) {
            (activity as InvoiceListActivity).setData(viewModel)
        }
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        // The empty state is shown after onSuccess when the new list has no rows.
        if (adapter.dataList?.isEmpty() == true) {
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        }
    }

    /**
     * Settles both refresh and load-more as failed, whichever was running, and leaves isRefresh
     * unchanged.
     */
    override fun onFail(t: String?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(false)
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_list_fragment
    }

    /**
     * These PageView callbacks do nothing here.
     */
    override fun loadDepartSuccess(t: List<InvoiceDataEntity.ListEntity>?) {
    }

    override fun onLoadFail(t: String?) {
    }

    override fun onUpPageSuccess(t: List<InvoiceDataEntity.ListEntity>?) {
    }
}
