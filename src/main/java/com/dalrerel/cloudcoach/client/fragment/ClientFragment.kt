/*
 * Shows a paged list of clients that can be searched, sorted by update time and filtered.
 * ClientListViewModel loads the pages and reports back through the PageView callbacks, which fill
 * the adapter and drive the refresh and status views. The host sets loadType, isSelect and ids,
 * and startLoad or refresh copies them into the view model. The search button, clear button, sort
 * toggle and EventBus filter events each change view-model state and then reload page one. In
 * select mode a tapped client is posted over EventBus and the activity closes; otherwise the
 * client's detail screen opens.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.ClientAdapter
import com.dalrerel.cloudcoach.client.model.ClientListDataEntity
import com.dalrerel.cloudcoach.client.viewmodel.ClientListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.scwang.smart.refresh.layout.api.RefreshLayout
import java.util.Objects
import kotlinx.android.synthetic.main.ch_client_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ClientFragment : BaseFragment(),BaseAdapter.OnItemClick,PageView<Any?>{
    private var adapter: ClientAdapter?=null
    /**
     * When true, tapping a row returns that client to the caller instead of opening its details.
     * It takes effect only after startLoad or refresh copies it into the view model.
     */
    var isSelect :Boolean=false
    var loadType:Int=ClientListViewModel.LOAD_ALL
    var ids:String=""
    /**
     * Created on first access through viewModelMethod, with this fragment as its PageView.
     */
    protected var clientListViewModel: ClientListViewModel?=null
    override fun getLayoutId(): Int {
        return R.layout.ch_client_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        statusView.bindView(this@ClientFragment)
        EventBus.getDefault().register(this@ClientFragment)
         // Goes through the overridable getter, so a subclass can supply a different view model.
         clientListViewModel=viewModelMethod
        adapter= ClientAdapter(requireActivity())
        val layoutManager = LinearLayoutManager(activity)
        listView?.layoutManager=layoutManager
        listView?.adapter=adapter
        listView?.addItemDecoration(
            RecycleViewDivider(
                requireActivity(),
                0,
                1,
                ContextCompat.getColor(requireActivity(), R.color.line_color)
            )
        )
        adapter?.setOnItemClick(this@ClientFragment)
        // Pull-to-refresh reloads page one, and load-more asks for the next page; both pass true,
        // unlike the first load in startLoad.
        refreshLayout?.setOnRefreshListener { refreshLayout: RefreshLayout ->  clientListViewModel?.firstPage(true) }
        refreshLayout.setOnLoadMoreListener { refreshLayout: RefreshLayout ->
            clientListViewModel?.nextPage(
                true
            )
        }
        // Any order other than ASC becomes ASC, so ASC becomes DESC (↓) and DESC becomes ASC (↑).
        // The label is set after the toggle so it shows the new order.
        updateTimeView.setOnClickListener { view: View? ->
            if (clientListViewModel?.order == (ClientListViewModel.ASC)) {
                clientListViewModel?.order = (ClientListViewModel.DESC)
            } else {
                clientListViewModel?.order = (ClientListViewModel.ASC)
            }

            if (clientListViewModel?.order == (ClientListViewModel.DESC)) {
                updateTimeView.setText("更新时间↓")
            } else if (clientListViewModel?.order == (ClientListViewModel.ASC)) {
                updateTimeView.setText("更新时间↑")
            }
            refreshData()
        }
        // Sets the first label from whatever order the view model already holds.
        if (clientListViewModel?.order == (ClientListViewModel.DESC)) {
            updateTimeView.setText("更新时间↓")
        } else if (clientListViewModel?.order == (ClientListViewModel.ASC)) {
            updateTimeView.setText("更新时间↑")
        }
        // The keyword is applied only when the button is pressed, not while typing.
        searchButton.setOnClickListener { view: View? ->
            clientListViewModel?.keyword =
                editSearch.text.toString()
            refreshData()
        }
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Only shows or hides the clear button; the keyword in the view model is left
            // unchanged until search or clear is pressed.
            override fun afterTextChanged(s: Editable?) {
                val isEmpty = TextUtils.isEmpty(s.toString())
                if (!isEmpty) {
                    deleteButton.visibility = View.VISIBLE
                } else {
                    deleteButton.visibility = View.GONE
                }
            }
        })
        // Clears the text and the stored keyword together, then reloads so the list is no longer
        // filtered by the old keyword.
        deleteButton.setOnClickListener { v: View? ->
            editSearch.setText("")
            clientListViewModel?.keyword = ""
            refreshData()
        }
        // Runs last so the adapter and listeners exist before any callback arrives.
        startLoad()
    }

    /**
     * Shows the loading state, pushes the host's settings, then asks for page one with false.
     */
    override fun startLoad() {
        statusView.onLoad()
        clientListViewModel?.loadType = loadType
        clientListViewModel?.isSelect = isSelect
        clientListViewModel?.ids=ids
        clientListViewModel?.firstPage(false)

    }
    /**
     * autoRefresh fires the refresh listener, which calls firstPage(true) with the settings copied
     * here.
     */
    fun refresh(){
        clientListViewModel?.loadType = loadType
        clientListViewModel?.isSelect = isSelect
        clientListViewModel?.ids=ids
        refreshLayout.autoRefresh()
    }

    open val viewModelMethod: ClientListViewModel?
        get() {
            if (clientListViewModel == null) {
                clientListViewModel = ClientListViewModel(this)
            }
            return clientListViewModel
        }

    /**
     * Keeps the current keyword, order and filters and reloads from page one behind a loading
     * dialog.
     */
    open fun refreshData() {
        LoadingDialog.getInstance(activity).show()
        viewModelMethod?.firstPage(true)
    }


    /**
     * Null until the view model exists; otherwise it is the same list that OnFilter rewrites.
     */
    val filterList: ArrayList<FilterEntity>?
        get() {
            return clientListViewModel?.filterList
        }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun OnClientRefresh(event: Event.OnClientRefresh) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun OnFilter(event: Event.OnFilter) {
        // Clears and refills the existing list rather than replacing it, so anyone holding
        // filterList sees the new entries.
        val list = event.list
        clientListViewModel?.filterList?.clear()
        clientListViewModel?.filterList?.addAll(list)
        refreshData()
    }

    override fun loadDepartSuccess(t: List<*>?) {

    }

    /**
     * Ends both refresh and load-more as failed, so neither spinner keeps running, then shows the
     * message.
     */
    override fun onFail(t: String?) {
        refreshLayout?.finishRefresh(false)
        refreshLayout?.finishLoadMore(false)
        statusView?.onSuccess()
        ToastUtils.alert(activity, t)
    }

    override fun onLoadFail(t: String?) {
    }

    @Suppress("UNCHECKED_CAST")
    override fun onFirstPageSuccess(t: List<*>?) {
        refreshLayout?.finishRefresh(true)
        if (countView != null) {
            // If the view model is missing, string concatenation renders the count as "null".
            countView.text = "客户总数：" + (clientListViewModel?.count)
        }
        // An empty first page shows the empty state and returns before setDataList, so the adapter
        // keeps its previous rows. A null list is not counted as empty and goes on to
        // setDataList(null).
        // Shown data came from the cache, so fetch fresh data
        if (clientListViewModel?.readCacheData ==true) {
            // This runs before the empty check, so even an empty cached page starts a refresh,
            // which leads to a second onFirstPageSuccess.
            refreshLayout.autoRefresh()
        }
        if (t?.isEmpty() == true) {
            statusView.onEmpty()
            return
        }
        statusView?.onSuccess()
        setLoadMore()
        adapter?.setDataList(t as List<ClientListDataEntity.DataDTO.ListDTO>?)
    }

    private fun setLoadMore() {
        // Load-more is enabled only when hasNextPage is exactly 1; any other value, or no view
        // model, turns it off.
        if (clientListViewModel!=null && clientListViewModel!!.hasNextPage==1) {
            refreshLayout.setEnableLoadMore(true)
        } else {
            refreshLayout.setEnableLoadMore(false)
        }
    }

    override fun onUpPageSuccess(t: List<*>?) {

    }

    /**
     * Stops any running refresh or load-more animation so none is left spinning after the pause.
     */
    override fun onPause() {
        super.onPause()
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onNextPageSuccess(t: List<*>?) {
        refreshLayout.finishLoadMore(true)
        // Builds the shown rows followed by the new page, for example 20 shown plus 20 arrived
        // gives 40. A null page still resets the same rows.
        val list = java.util.ArrayList<ClientListDataEntity.DataDTO.ListDTO>()
        if (adapter?.dataList != null) {
            list.addAll(adapter?.dataList!!)
        }
        if (t != null) {
            list.addAll(t as List<ClientListDataEntity.DataDTO.ListDTO>)
        }
        adapter?.setDataList(list)
        setLoadMore()
    }

    override fun onItemClick(view: View, position: Int) {
        // Select mode: requireNonNull throws if no row was found, so a result is never posted
        // empty; the activity is then closed.
        if (isSelect){
            val dataList = adapter?.dataList
            val clientDetailEntity = dataList?.get(position)
            EventBus.getDefault().post(
                (Event.OnSelectClientItem(
                    Objects.requireNonNull(
                        clientDetailEntity
                    )
                )
                )
            )
            activity?.finish()
        }else{
            val dataList = adapter?.dataList
            // With no data the id passed on is null.
            val entity =  if (dataList != null) dataList[position] else null
            AppManager.gotoClientDetail(entity?.id)
        }

    }
}
