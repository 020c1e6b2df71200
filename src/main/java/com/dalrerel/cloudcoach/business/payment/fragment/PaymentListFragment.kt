/*
 * Shows a paged list of payment records with pull-to-refresh and load-more, where every page
 * request goes through the view model returned by getListTool and results come back through the
 * PageView callbacks. onFirstPageSuccess replaces the adapter's rows, onNextPageSuccess appends to
 * them, and onFail closes both refresh gestures and shows the failure state. Typing in the search
 * box does not filter this list; it only broadcasts the current text over EventBus. isRefresh
 * records that a first page has arrived, so onHiddenChanged reloads only until then.
 */
package com.dalrerel.cloudcoach.business.payment.fragment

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
import com.dalrerel.cloudcoach.business.payment.adapter.PaymentAdapter
import com.dalrerel.cloudcoach.business.payment.model.PaymentDataEntity
import com.dalrerel.cloudcoach.business.payment.viewmodel.PaymentListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus

open class PaymentListFragment : BaseFragment(), PageView<PaymentDataEntity.ListEntity?> {

    /**
     * Built on first use with this fragment as its callback target, so results arrive in the
     * PageView methods below.
     */
    private val viewModel by lazy {
        PaymentListViewModel(this)
    }

    private val adapter by lazy {
        PaymentAdapter(requireActivity())
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_list_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        manager = LinearLayoutManager(requireActivity())
        manager?.orientation = RecyclerView.VERTICAL
        // Every callback looks up the list, refresh layout and status view through requireView(),
        // which throws once the view is gone, so loads must start after initView has run.
        requireView().findViewById<RecyclerView>(R.id.dataListView).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.dataListView)
            .addItemDecoration(
                DividerItemDecoration(
                    activity,
                    DividerItemDecoration.VERTICAL
                )
            )
        requireView().findViewById<RecyclerView>(R.id.dataListView).adapter = adapter
        // Pull-down always restarts from page one and pull-up asks for the following page; both
        // gestures are closed again in the success and failure callbacks.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView)
            .setOnRefreshListener { getListTool().firstPage() }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView)
            .setOnLoadMoreListener { getListTool().nextPage() }
        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // The position indexes the adapter's current rows, which hold the first page plus
                // any appended pages; a null list or row passes null on to gotoPaymentDetail.
                val model = adapter.dataList?.get(position)
                AppManager.gotoPaymentDetail(model?.getCommId())
            }
        })
        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            //重写afterTextChanged方法
            //s即为输入的参数
            override fun afterTextChanged(s: Editable?) {
                // The delete icon is shown only while the box holds text.
                if (!TextUtils.isEmpty(s.toString())) {
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }
                // Each edit, down to a single keystroke, posts the full current text as a search
                // event.
                EventBus.getDefault().post(Event.OnBackRefreshPaymentSearch(s.toString()))
            }
        })
        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            // Setting empty text also fires afterTextChanged above, which hides this icon.
            requireView().findViewById<EditText>(R.id.editSearch).setText("")
            EventBus.getDefault().post(Event.OnBackRefreshPaymentSearch(""))
        }
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this@PaymentListFragment)
    }

    /**
     * Open entry that subclasses can override; by default it runs the same load as startLoad.
     */
    open fun downLoad() {
        startLoad()
    }

    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        // Shows the loading state first, then requests page one; the matching callback replaces it
        // with success, empty or failure.
        getListTool().firstPage()
    }

    /**
     * Open so a subclass can supply another PaymentListViewModel; every page request in this class
     * goes through this method rather than the field.
     */
    open fun getListTool(): PaymentListViewModel {
        return viewModel
    }

    /**
     * Stays false until a first page succeeds; a failed load leaves it false so the next show
     * retries.
     */
    private var isRefresh = false

    /**
     * Reloads each time the fragment becomes visible until one first page has loaded; hiding does
     * nothing.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            if (!isRefresh) {
                startLoad()
            }
        }
    }


    override fun onFirstPageSuccess(t: List<PaymentDataEntity.ListEntity?>?) {
        isRefresh = true
        // Page one can come from startLoad or pull-down, so both indicators are closed whichever
        // gesture was running.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
        adapter.setDataList(t)
        // onSuccess runs first and onEmpty then overrides it, so zero rows show the empty state;
        // with a null list the success state stays.
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        if (adapter.dataList?.isEmpty() == true) {
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        }
    }

    override fun onUpPageSuccess(t: List<PaymentDataEntity.ListEntity?>?) {
    }

    override fun onNextPageSuccess(t: List<PaymentDataEntity.ListEntity?>?) {
        // Rows are added to the list already in the adapter; a null page adds nothing but the list
        // is still redrawn.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
        if (t != null) {
            adapter.dataList?.addAll(t)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onFail(t: String?) {
        // Both indicators are closed as failed because either a first-page or next-page request
        // may have failed.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(false)
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
    }

    override fun onLoadFail(t: String?) {
    }

    override fun loadDepartSuccess(t: List<PaymentDataEntity.ListEntity?>?) {
    }

    /**
     * Assigned in initView; null before then.
     */
    var manager: LinearLayoutManager? = null
}
