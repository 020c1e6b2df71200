/*
 * Lists clients in a RecyclerView with pull-to-refresh, load-more, keyword search, a sort-order
 * toggle and filters received over EventBus. A ClientAuditListViewModel, created once by
 * getViewModelMethod, holds the query state (keyword, order, filterList) and is asked for
 * firstPage or nextPage. Results return through the PageView callbacks: onFirstPageSuccess
 * replaces the adapter list, onNextPageSuccess appends to it, and setLoadMore enables paging only
 * when hasNextPage is 1. Subclasses can override getViewModelMethod and refreshData. initView must
 * run before any load, because it creates the view model and the adapter.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.ClientAdapter
import com.dalrerel.cloudcoach.client.model.ClientListDataEntity
import com.dalrerel.cloudcoach.client.viewmodel.ClientAuditListViewModel
import com.dalrerel.cloudcoach.client.viewmodel.ClientListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.SmallTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ClientAuditFragment : BaseFragment(),BaseAdapter.OnItemClick,PageView<ClientListDataEntity.DataDTO.ListDTO> {

    /**
     * Null until initView builds it; every use goes through ?., so a null adapter skips that step.
     */
    private var adapter :  ClientAdapter?  = null
    /**
     * Protected so subclasses reach the same instance; assigned in initView from
     * getViewModelMethod.
     */
    protected var clientListViewModel : ClientAuditListViewModel? = null
    /**
     * Shows the loading state and requests the first page with false, while the refresh paths pass
     * true.
     */
    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        clientListViewModel?.firstPage(false)
    }

    override fun getLayoutId(): Int {
       return R.layout.ch_client_audit_fragment
    }

    /**
     * autoRefresh fires the refresh listener set in initView, which calls firstPage(true).
     */
    fun refresh(){
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        // Registers this fragment for OnFilter events each time initView runs.
        EventBus.getDefault().register(this)
        // Must come before the startLoad call at the end of this method, which uses this field.
        clientListViewModel =  getViewModelMethod()
        adapter = ClientAdapter(requireActivity())
        val manager =  LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.listView)?.layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        val color = ContextCompat.getColor(requireContext(), R.color.line_color)
        requireView().findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(RecycleViewDivider(requireActivity(),0,1,color))
        adapter?.setOnItemClick(this@ClientAuditFragment)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener{
            clientListViewModel?.firstPage(true)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener{
            clientListViewModel?.nextPage(true)
        }
        // Flips the order: ASC becomes DESC and any other value, null included, becomes ASC. It
        // then sets the arrow label (down for DESC, up for ASC) and reloads.
        requireView().findViewById<SmallTextView>(R.id.updateTimeView).setOnClickListener {
            if( clientListViewModel?.order ==  ClientListViewModel.ASC){
                clientListViewModel?.order = ClientListViewModel.DESC
            }else{
                clientListViewModel?.order = ClientListViewModel.ASC
            }
            if(clientListViewModel?.order ==  ClientListViewModel.DESC){
                requireView().findViewById<SmallTextView>(R.id.updateTimeView).setText("更新时间↓")
            }else if(clientListViewModel?.order  ==  ClientListViewModel.ASC){
                requireView().findViewById<SmallTextView>(R.id.updateTimeView).setText("更新时间↑")
            }
            refreshData()
        }
        // Sets the label to match the starting order; if order is neither DESC nor ASC, the
        // layout's own text stays.
        if(clientListViewModel?.order ==  ClientListViewModel.DESC){
            requireView().findViewById<SmallTextView>(R.id.updateTimeView).setText("更新时间↓")
        }else if(clientListViewModel?.order ==  ClientListViewModel.ASC){
            requireView().findViewById<SmallTextView>(R.id.updateTimeView).setText("更新时间↑")
        }
        // The keyword is read from the box only when the button is pressed, so typing alone does
        // not reload.
        requireView().findViewById<Button>(R.id.searchButton).setOnClickListener {
            clientListViewModel?.keyword = requireView().findViewById<EditText>(R.id.editSearch)!!.text.toString()
            refreshData()
        }

        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object:
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Shows the clear button while the box has text and hides it when the box is empty.
            override fun afterTextChanged(s: Editable?) {
                val isEmty =  TextUtils.isEmpty( s.toString())
                if (!isEmty){
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }
            }

        })

        // Clears both the box and the stored keyword before reloading, so the next query runs
        // without a keyword.
        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            requireView().findViewById<EditText>(R.id.editSearch).setText("")
            clientListViewModel?.keyword = ""
            refreshData()
        }
        // The first load runs last, after the view model, the adapter and every listener exist.
        startLoad()
    }

    /**
     * Creates the view model on the first call and returns that same instance afterwards.
     */
    open fun getViewModelMethod(): ClientAuditListViewModel? {
        if(clientListViewModel == null){
            clientListViewModel = ClientAuditListViewModel(this)
        }
        return clientListViewModel
    }

    /**
     * Shows the loading dialog, then asks for the first page with true, the same call the
     * pull-to-refresh listener makes.
     */
    open fun refreshData(){
        LoadingDialog.getInstance(activity).show()
        val viewModelMethod = getViewModelMethod()
        viewModelMethod?.firstPage(true)
    }

    fun getFilterList():ArrayList<FilterEntity>? {
        return clientListViewModel?.filterList
    }

    /**
     * Runs on the main thread. It replaces the contents of filterList in place, keeping the same
     * list object, then reloads. If filterList is null, nothing is stored, but the reload still
     * runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun OnFilter(event: Event.OnFilter) {
        val list = event.list
        clientListViewModel?.filterList?.clear()
        clientListViewModel?.filterList?.addAll(list)
        refreshData()
    }

    /**
     * Ends both the refresh and the load-more animations as failed, clears the status view's
     * loading state and shows the message as a toast.
     */
    override fun onFail(t: String?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        ToastUtils.alert(activity, t)
    }

    /**
     * The count label is updated before the list is checked. An empty list shows the empty state
     * and returns, leaving the adapter's old rows and the load-more setting unchanged. A null list
     * skips that branch and reaches the adapter as null. When readCacheData is true, autoRefresh
     * triggers firstPage(true) again, so cached rows are shown first and then reloaded.
     */
    override fun onFirstPageSuccess(t: MutableList<ClientListDataEntity.DataDTO.ListDTO>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(true)
        val countView = requireView().findViewById< NormalTextView>(R.id.countView)
        if(countView != null){
            countView.setText("客户总数："+clientListViewModel?.count)
        }
        if(t!= null && t.isEmpty()){
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
            return
        }
        requireView().findViewById<StatusView>(R.id.statusView)?.onSuccess()
        setLoadMore()
        adapter?.dataList = t
        if(clientListViewModel?.readCacheData == true){
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    /**
     * Only a hasNextPage of 1 enables load-more; any other value, null included, disables it.
     */
    private fun setLoadMore() {
        if(clientListViewModel?.hasNextPage == 1){
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        }else{
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        }
    }

    /**
     * Stops both animations on pause, so a refresh or load-more started earlier does not keep
     * running.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
    }


    override fun onUpPageSuccess(t: MutableList<ClientListDataEntity.DataDTO.ListDTO>?) {

    }

    /**
     * Builds a new list from the adapter's current rows plus the new page, for example 20 shown
     * plus 20 loaded gives 40, and sets it on the adapter. It then re-checks whether more pages
     * remain.
     */
    override fun onNextPageSuccess(t: MutableList<ClientListDataEntity.DataDTO.ListDTO>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
        val list: MutableList<ClientListDataEntity.DataDTO.ListDTO>  =  java.util.ArrayList<ClientListDataEntity.DataDTO.ListDTO>()
        if(adapter?.dataList != null){
            list.addAll(adapter?.dataList!!)
        }
        if(t != null){
            list.addAll(t)
        }
        adapter?.setDataList( list.toMutableList())
        setLoadMore()
    }

    override fun loadDepartSuccess(t: MutableList<ClientListDataEntity.DataDTO.ListDTO>?) {

    }

    override fun onLoadFail(t: String?) {
    }

    /**
     * Opens the detail screen for the client at the clicked position; if the adapter is null, the
     * id passed is null.
     */
    override fun onItemClick(view: View, position: Int) {
        val item = adapter?.dataList?.get(position)
        AppManager.gotoClientDetail(item?.id)
    }
}
