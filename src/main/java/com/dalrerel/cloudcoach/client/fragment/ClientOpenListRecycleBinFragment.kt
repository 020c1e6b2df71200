/*
 * Shows a paged list of recycled client entries with pull-to-refresh and a recover button, acting
 * as the refresh, load and update callback for a ClientOpenListViewModel created with this
 * fragment. initView wires up the list, the refresh listener and the button, then calls startLoad.
 * startLoad shows the loading state, asks the view model for the first page and triggers an
 * automatic refresh. Load and refresh results both go through bindData, which fills the adapter
 * and sets the status view, while failures stop the refresh spinner. A successful update, or an
 * EventBus recycle-bin event, starts another refresh.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.ClientOpenListAdapter
import com.dalrerel.cloudcoach.client.model.ClientOpenItem
import com.dalrerel.cloudcoach.client.viewmodel.ClientOpenListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ClientOpenListRecycleBinFragment : BaseFragment(), RefreshListView<ClientOpenItem>,
    LoadListView<ClientOpenItem>, UpdateView {

    /**
     * Created in initView and null until then, so an earlier bindData call leaves the list
     * untouched.
     */
    private var adapter: ClientOpenListAdapter? = null



    /**
     * Protected so subclasses can reach it, and assigned from getViewModelMethod in initView.
     */
    protected var clientOpenListViewModel: ClientOpenListViewModel? = null

    override fun loadComplete(list: List<ClientOpenItem>?) {
        bindData(list)
    }

    override fun refreshComplete(list: List<ClientOpenItem>?) {
        bindData(list)
    }

    /**
     * Maps each item to its list row and then picks the status. An empty list shows the empty
     * state, while a non-empty list or null shows success. For example, three items give three
     * rows and onSuccess, and zero items give no rows and onEmpty. Both branches end any running
     * pull-to-refresh.
     */
    private fun bindData(list: List<ClientOpenItem>?) {
        adapter?.setDataList(list?.map { it.toListRow() })
        if (list != null && list.isEmpty()) {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            view!!.findViewById<StatusView>(R.id.statusView).onEmpty()
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_open_list_recycle_bin_fragment
    }


    /**
     * After a successful update, such as a recovery, the pull-to-refresh runs again so the list is
     * reloaded.
     */
    override fun onUpdateSuccess(t: Any?) {
        refresh()
    }

    /**
     * A failed page load shows the failure state and ends the refresh marked as unsuccessful.
     */
    override fun loadFail(t: String?) {
        view!!.findViewById<StatusView>(R.id.statusView).onFail()
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
    }

    /**
     * Only stops the spinner, so the status view keeps whatever state it already had.
     */
    override fun refreshFail(t: String?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
    }

    override fun onUpdateFail(t: String?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
    }

    /**
     * The refresh listener must be set before startLoad, because the autoRefresh inside startLoad
     * reaches the view model only through that listener and refresData.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        this.view!!.findViewById<StatusView>(R.id.statusView).bindView(this)

        // Registers this fragment so the OnClientOpenRecycleBinList handler below can trigger a
        // reload from outside.
        EventBus.getDefault().register(this)
        clientOpenListViewModel = getViewModelMethod()
        adapter = ClientOpenListAdapter(requireActivity())
        this.view?.findViewById<RecyclerView>(R.id.listView)?.layoutManager = LinearLayoutManager(activity)
        this.view?.findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        this.view?.findViewById<RecyclerView>(R.id.listView)
            ?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        adapter?.setOnItemClick(object :BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
            }
        })
        this.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            refresData()
        }
        startLoad()
        this.view!!.findViewById<TextView>(R.id.recoverButton).setOnClickListener{
            clientOpenListViewModel?.recoverClient(getDelClientIds())
        }
    }


    /**
     * The status view switches to loading and the first page is requested before the auto-refresh
     * starts.
     */
    override fun startLoad() {
        loadFirst()
        refresh()
    }

    /**
     * Creates the view model once and caches it in the field. It is open so subclasses can return
     * another ClientOpenListViewModel.
     */
    open fun getViewModelMethod(): ClientOpenListViewModel {
        if (clientOpenListViewModel == null) {
            clientOpenListViewModel = ClientOpenListViewModel(this)
        }
        return clientOpenListViewModel ?: ClientOpenListViewModel(this)
    }

    /**
     * Open hook used by pull-to-refresh and by the EventBus event. The call is skipped while the
     * view model is still null.
     */
    open fun refresData() {
        clientOpenListViewModel?.refresh()
    }

    private fun loadFirst() {
        view?.findViewById<StatusView>(R.id.statusView)?.onLoad()
        clientOpenListViewModel?.firstPage(true)
    }

    /**
     * autoRefresh shows the spinner and fires the listener set in initView, so the actual data
     * request goes through refresData.
     */
    private fun refresh() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
    }

    private fun getDelClientIds():String{
        val clientIds = StringBuilder()
        return clientIds.toString()
    }

    /**
     * Ends, with zero delay, a refresh that is still running when the fragment resumes, so the
     * spinner is not left showing.
     */
    override fun onResume() {
        super.onResume()
        if(view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.isRefreshing == true){
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(0)
        }
    }



    /**
     * Delivered on the main thread, and reloads the list through refresData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientOpenRecycleBinList(event: Event.OnClientOpenRecycleBinList) {
        refresData()
    }

}
