/*
 * Shows a paged, searchable client list split into three audit tabs, with the data loaded by a
 * ClientAuditListViewModel that reports back through the PageView callbacks. initView wires the
 * list, search box, tabs and EventBus, then selects the starting tab and loads it. A tab change
 * maps the selected position to the view model's loadRange before the first page is requested.
 * Search text, the clear button and filter events change the view model's keyword or filterList
 * and reload page one. Later pages are appended to the rows already in the adapter.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.ClientAdapter
import com.dalrerel.cloudcoach.client.model.ClientListDataEntity
import com.dalrerel.cloudcoach.client.viewmodel.ClientAuditListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.RecycleViewDivider

import kotlinx.android.synthetic.main.ch_client_tab_audit_fragment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ClientTabAuditFragment : BaseFragment(), BaseAdapter.OnItemClick, PageView<ClientListDataEntity.DataDTO.ListDTO> {

    public enum class ViewType{
        SUBMIT, // 我创建的
        REVIEW,  // 待我审核
        AUDITED  // 已审核
    }

    /**
     * Only read once, by selectTab during initView, so it must be set before the view is created
     * to choose the starting tab.
     */
    var viewType: ViewType = ViewType.SUBMIT
    protected var clientListViewModel: ClientAuditListViewModel? = null
    override fun getLayoutId(): Int {
        return R.layout.ch_client_tab_audit_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

        statusView.bindView(this)
        EventBus.getDefault().register(this)

        // The view model receives this fragment as its PageView, so its results arrive in
        // onFirstPageSuccess, onNextPageSuccess and onFail below.
        clientListViewModel = getViewModelMethod()
        adapter = ClientAdapter(requireActivity())
        val manager = LinearLayoutManager(activity)
        listView?.layoutManager = manager
        listView?.adapter = adapter
        val color = ContextCompat.getColor(requireActivity(), R.color.line_color)
        listView?.addItemDecoration(RecycleViewDivider(requireActivity(), LinearLayoutManager.HORIZONTAL, 1, color))
        adapter?.setOnItemClick(this)

        // Pull-down and autoRefresh both reload page one with firstPage(true), unlike startLoad,
        // which passes false.
        refreshLayout?.setOnRefreshListener { clientListViewModel?.firstPage(true) }
        refreshLayout.setOnLoadMoreListener { clientListViewModel?.nextPage(true) }

        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            // Every edit, including one that empties the box, stores the full text as the keyword
            // and reloads the first page.
            override fun afterTextChanged(editable: Editable?) {
                val empty = TextUtils.isEmpty(editable.toString())
                if(!empty){
                    deleteButton.visibility = View.VISIBLE
                }else {
                    deleteButton.visibility = View.GONE
                }
                clientListViewModel?.keyword = editable.toString()
                clientListViewModel?.firstPage(true)
            }
        })

        deleteButton.setOnClickListener(View.OnClickListener {
            editSearch.setText("")
            clientListViewModel?.keyword = ""
            refreshData()
        })

        // Order matters: the tabs must exist before selectTab can pick one, and startLoad reads
        // the selected position to choose loadRange.
        initTabs()
        selectTab()
        startLoad()
    }


    @SuppressLint("ResourceAsColor")
    private fun initTabs() {

        tabs.tabMode = TabLayout.MODE_FIXED
        tabs.setSelectedTabIndicatorColor(resources.getColor(R.color.green_text_contact_detail))

        val tabName = arrayOf<String>("我创建的","待我审核","已审核")
        for (name in tabName) {
            val tab = tabs.newTab().setText(name)
            tabs.addTab(tab)
        }
        // The listener is registered after the tabs are added, so adding them starts no load, and
        // reselecting the current tab does nothing.
        tabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                startLoad()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })
    }

    private fun selectTab() {
        when (viewType) {
            ViewType.SUBMIT -> {
                tabs.getTabAt(0)?.select()
            }
            ViewType.REVIEW -> {
                tabs.getTabAt(1)?.select()
            }
            ViewType.AUDITED -> {
                tabs.getTabAt(2)?.select()
            }
            else -> {}
        }
    }

    override fun startLoad() {

        statusView.onLoad()
        // The tab position maps to the range by index: 0 is submitted, 1 is awaiting review and 2
        // is audited. Any other position leaves loadRange unchanged.
        when (tabs.selectedTabPosition) {
            0 -> {
                clientListViewModel?.loadRange = ClientAuditListViewModel.LOAD_SUBMIT
            }
            1 -> {
                clientListViewModel?.loadRange = ClientAuditListViewModel.LOAD_REVIEW
            }
            2 -> {
                clientListViewModel?.loadRange = ClientAuditListViewModel.LOAD_AUDITED
            }
        }

        clientListViewModel?.firstPage(false)
    }

    /**
     * Same tab-to-range mapping as startLoad, but the reload goes through the refresh layout's
     * pull-down animation and listener rather than the status view.
     */
    fun refresh(){
        when (tabs.selectedTabPosition) {
            0 -> {
                clientListViewModel?.loadRange = ClientAuditListViewModel.LOAD_SUBMIT
            }
            1 -> {
                clientListViewModel?.loadRange = ClientAuditListViewModel.LOAD_REVIEW
            }
            2 -> {
                clientListViewModel?.loadRange = ClientAuditListViewModel.LOAD_AUDITED
            }
        }

        refreshLayout.autoRefresh()
    }

    /**
     * Creates the view model lazily, at most once per fragment, and returns the same instance
     * after that. It is open so subclasses can supply their own.
     */
    open fun getViewModelMethod(): ClientAuditListViewModel? {
        if (clientListViewModel == null) {
            clientListViewModel = ClientAuditListViewModel(this)
        }
        return clientListViewModel
    }



    override fun onFail(t: String?) {
        refreshLayout?.finishRefresh(false)
        refreshLayout?.finishLoadMore(false)
        // Clears the loading state so the list stays usable, and then shows the error text as a
        // toast.
        statusView?.onSuccess()
        ToastUtils.alert(activity, t)
    }

    override fun onFirstPageSuccess(t: List<ClientListDataEntity.DataDTO.ListDTO>?) {
        refreshLayout?.finishRefresh(true)
        // A null list is not treated as empty and goes on to setDataList. An empty one shows the
        // empty state and returns before the adapter or load-more are touched.
        if (t?.isEmpty() == true) {
            statusView.onEmpty()
            return
        }


        statusView?.onSuccess()

        setLoadMore()
        adapter?.setDataList(t)
        // When page one came from cache, autoRefresh fires the refresh listener so that
        // firstPage(true) fetches it again.
        if (clientListViewModel?.readCacheData == true) {
            refreshLayout.autoRefresh()
        }
    }

    private fun setLoadMore() {
        // Only a flag equal to 1 allows loading more, and any other value disables it.
        if (clientListViewModel?.hasNextPage == 1) {
            refreshLayout.setEnableLoadMore(true)
        } else {
            refreshLayout.setEnableLoadMore(false)
        }
    }


    override fun onPause() {
        super.onPause()
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
    }

    override fun loadDepartSuccess(t: List<ClientListDataEntity.DataDTO.ListDTO>?) {}
    override fun onUpPageSuccess(t: List<ClientListDataEntity.DataDTO.ListDTO>?) {}
    override fun onLoadFail(t: String?) {}


    override fun onNextPageSuccess(t: List<ClientListDataEntity.DataDTO.ListDTO>?) {
        refreshLayout.finishLoadMore(true)
        // A new list is built from the old rows followed by the new ones. For example, 20 shown
        // plus 20 fetched gives 40 rows.
        val data: MutableList<ClientListDataEntity.DataDTO.ListDTO> = ArrayList()
        adapter?.dataList?.let { data.addAll(it) }
        t?.let { data.addAll(it) }
        adapter?.setDataList(data)
        setLoadMore()
    }

    open fun refreshData() {
        LoadingDialog.getInstance(activity).show()
        getViewModelMethod()?.firstPage(true)
    }

    private var adapter: ClientAdapter? = null
    /**
     * Returns null until the view model exists.
     */
    fun getFilterList(): ArrayList<FilterEntity>? {
        return clientListViewModel?.filterList
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnFilter(event: Event.OnFilter) {
        val list = event.list
        // The existing list is emptied and refilled with the event's entries, so the view model
        // keeps the same list object.
        clientListViewModel?.filterList?.clear()
        clientListViewModel?.filterList?.addAll(list)
        refreshData()
    }

    override fun onItemClick(view: View, position: Int) {
        // The position indexes into the adapter's current rows, and a missing adapter or row
        // passes a null id.
        val clientDetail = adapter?.dataList?.get(position)
        AppManager.gotoClientDetail(clientDetail?.id)
    }
}
