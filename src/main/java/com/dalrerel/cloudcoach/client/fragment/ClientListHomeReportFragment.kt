/*
 * Shows a pull-to-refresh list of clients, grouped as parents with child rows, for the ids given
 * through setClientIds. startLoad starts the refresh animation, and the refresh listener asks the
 * view model to refresh; it also requests data for clientIds. Results return through
 * refreshComplete or refreshFail. dataList keeps the last list received, and the expand/collapse
 * button rebuilds the adapter list from it. EventBus refresh events call refresh on the main
 * thread.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.ExpandClientAdapter
import com.dalrerel.cloudcoach.client.model.ClientList
import com.dalrerel.cloudcoach.client.model.ClientListSub
import com.dalrerel.cloudcoach.client.viewmodel.ClientListHomeReportViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.manager.AppManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.ch_client_list_home_report_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 客户销售统计客户tab列表
 */
class ClientListHomeReportFragment : BaseFragment(), RefreshListView<ClientListSub> {

    /**
     * This is a comma-free or comma-joined id string passed straight to the view model; null or
     * empty shows the empty state.
     */
    private var clientIds: String? = null

    fun setClientIds(clientIds: String?) {
        this.clientIds = clientIds
    }

    private var refreshLayout: SmartRefreshLayout? = null
    private var expandOrClosedButton: ImageView? = null

    /**
     * The unchanged server list; expand/collapse always rebuilds from this, never from the
     * adapter's list.
     */
    private var dataList: ArrayList<ClientListSub> = ArrayList()
    /**
     * When true, the next tap collapses the groups; it starts as true.
     */
    private var listStateTag: Boolean = true
    private val clientListHomeReportViewModel by lazy {
        ClientListHomeReportViewModel(this)
    }
    private val expandClientAdapter by lazy {
        ExpandClientAdapter(requireActivity())
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_list_home_report_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // This must run before any OnClientRefresh or OnClientDetailRefresh event can reach this
        // fragment.
        EventBus.getDefault().register(this)

        statusView.bindView(this)

        refreshLayout = view?.findViewById(R.id.refreshLayout)
        expandOrClosedButton = view?.findViewById(R.id.expandOrClosedButton)

        listView?.layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        listView?.adapter = expandClientAdapter

        // A pull gesture, or autoRefresh from refresh(), reaches the view model only through this
        // listener.
        refreshLayout?.setOnRefreshListener {
            clientListHomeReportViewModel.refresh()
        }

        expandOrClosedButton?.setOnClickListener {
            if (listStateTag) {
                expandOrClosedButton?.setImageResource(R.mipmap.ch_project_list_expand)
                listStateTag = !listStateTag
                expandOrClosedBindDate(false)
            } else {
                expandOrClosedButton?.setImageResource(R.mipmap.ch_project_list_closed)
                listStateTag = !listStateTag
                expandOrClosedBindDate(true)
            }
        }

        startLoad()
    }

    override fun startLoad() {
        refresh()
        loadData()
    }

    fun refresh() {
        refreshLayout?.autoRefresh()
    }

    private fun loadData() {
        // No request or status change happens until isCreated is true.
        if (!isCreated) return
        val isEmpty = TextUtils.isEmpty(clientIds)
        if (isEmpty) {
            statusView.onEmpty()
            return
        }
        statusView.onLoad()
        // clientIds is not null here because of the isEmpty check above.
        clientListHomeReportViewModel.loadData(clientIds!!)
    }

    override fun refreshComplete(list: List<ClientListSub>?) {

        // Stops the refresh animation only when one is running; with no layout the safe call does
        // nothing.
        if (refreshLayout == null || refreshLayout?.isRefreshing == true) {
            refreshLayout?.finishRefresh()
        }

        // dataList is refilled while the adapter gets the incoming list itself, so the current
        // expand state is not applied to fresh data.
        dataList.clear()
        list?.let { dataList.addAll(it) }
        expandClientAdapter.dataList = list
        // A null list does not count as empty: it clears dataList, passes null to the adapter and
        // shows the content.
        if (list?.isEmpty() == true) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
        }
    }

    override fun refreshFail(t: String?) {

        statusView.onFail()

        if (refreshLayout == null || refreshLayout?.isRefreshing == true) {
            // Ends the refresh as failed before the error message is shown in a dialog.
            refreshLayout?.finishRefresh(false)
        }
        AppManager.showCommDialogMessage(activity, t)
    }

    /**
     * Only parent rows in dataList are kept; loose child rows are dropped and children come from
     * each parent's list. For example, [P1(c1,c2), c1, c2, P2(no list)] collapses to [P1', P2']
     * and expands to [P1', c1, c2, P2'].
     */
    private fun expandOrClosedBindDate(expand: Boolean) {
        val list: ArrayList<ClientListSub> = ArrayList()
        dataList.forEach { item ->
            if (item.isParent) {
                // This throws ClassCastException if an item marks itself as a parent but is not a
                // ClientList.
                val clientList = item as ClientList
                val parent = ClientList()
                parent.name = item.name
                parent.trade_id = item.trade_id
                parent.trade_name = item.trade_name
                parent.realname = item.realname
                parent.contact = item.contact
                parent.fo_count = item.fo_count
                parent.msg_count = item.msg_count
                parent.count = item.count
                parent.userid = item.userid
                parent.isParent = true
                // Parent and children share the parent's userid as key, which links child rows to
                // their group.
                parent.key = item.userid
                list.add(parent)

                parent.list = ArrayList()
                // The children are the same objects held in dataList, so setting their key changes
                // them there too.
                parent.list = clientList.list
                parent.list?.forEach {
                    it.key = parent.key
                }
                parent.expand = expand
                if (expand) {
                    parent.list?.let { li ->
                        list.addAll(li)
                    }
                }
            }
        }
        // The adapter is given a new list, which leaves dataList untouched for the next toggle.
        expandClientAdapter.dataList = list
    }

    /**
     * Both subscribed events only restart the refresh; they do not call loadData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientRefresh(event: Event.OnClientRefresh) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientDetailRefresh(eventOnClientDetailRefresh: Event.OnClientDetailRefresh) {
        refresh()
    }

}
