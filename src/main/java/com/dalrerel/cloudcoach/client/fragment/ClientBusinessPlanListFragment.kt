/*
 * Shows a client's business-plan (商机) list, with a status view for the loading, empty, failed and
 * loaded states, and opens the detail or add screens. initView registers on EventBus, wires the
 * adapter and both click handlers, and builds ClientBusinessPlanModel with this fragment as its
 * RefreshListView. It loads at once if clientID is already non-empty. Every load goes through
 * loadFirst, which puts the status view into its loading state and asks the model for clientID's
 * list; results come back through refreshComplete or refreshFail. clientDetail, set by binData, is
 * read only by addFunction to show or hide the add button.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientAddPlanListActivity
import com.dalrerel.cloudcoach.client.activity.ClientBusinessPlanDetailListActivity
import com.dalrerel.cloudcoach.client.adapter.ClientBusinessPlanListAdapter
import com.dalrerel.cloudcoach.client.model.ClientBusinessPlanItem
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.client.viewmodel.ClientBusinessPlanModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.StatusView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 客户的商机列表
 */
class ClientBusinessPlanListFragment : BaseFragment(), RefreshListView<Any?> {

    /**
     * An empty value means no client yet. Set it before initView for the first load to run there;
     * otherwise loadPlanListData, startLoad or a refresh event starts it later.
     */
    var clientID: String = ""

    /**
     * Built in initView; before that, loadFirst's call goes through a null and requests nothing.
     */
    private var clientBusinessPlanViewModel: ClientBusinessPlanModel? = null
    private var adapter: ClientBusinessPlanListAdapter? = null
    private var clientDetail: ClientDetailNew? = null

    /**
     * Callback from the view model after a load; hands the list on to onLoadListEnd.
     */
    override fun refreshComplete(list: List<*>?) {
        onLoadListEnd(list as List<ClientBusinessPlanItem>?)
    }

    override fun refreshFail(t: String?) {
        view?.findViewById<StatusView>(R.id.statusView)?.onFail()
    }

    /**
     * A non-null empty list shows the empty state; null falls into the else branch. For example,
     * emptyList() calls onEmpty, while null calls onSuccess and passes null to setDataList.
     */
    private fun onLoadListEnd(list: List<ClientBusinessPlanItem>?) {
        if (list != null && list.isEmpty()) {
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        } else {
            view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
            adapter?.setDataList(list)
        }
    }

    /**
     * Only stores the detail; call addFunction afterwards to apply its permission to the add
     * button.
     */
    fun binData(clientDetail: ClientDetailNew?) {
        this.clientDetail = clientDetail
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        // Lets OnClientDetailRefresh reload the list whenever an Event.OnClientPlanListRefresh is
        // posted.
        EventBus.getDefault().register(this)

        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        adapter = ClientBusinessPlanListAdapter(requireActivity())
        val manager = LinearLayoutManager(activity)
        this.view?.findViewById<RecyclerView>(R.id.listView)?.layoutManager = manager
        this.view?.findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        // The model gets this fragment as the RefreshListView it reports results to.
        clientBusinessPlanViewModel = ClientBusinessPlanModel(this)

        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // Position indexes the adapter's current dataList; if the adapter or list is null,
                // item is null and the bundle gets null name and id.
                val item: ClientBusinessPlanItem? = adapter?.dataList?.get(position)
                val bundle = Bundle()
                bundle.putString(Constants.CLIENT_NAME, item?.name)
                bundle.putString(Constants.FUNNEL_ID, item?.id)
                // The two zeros are passed as ActivityUtils' enter and exit animation resources.
                ActivityUtils.startActivity(
                    bundle,
                    ClientBusinessPlanDetailListActivity::class.java,
                    0,
                    0
                )
            }
        })

        requireView().findViewById<TextView>(R.id.addButton).setOnClickListener {
            val bundle = Bundle()
            // clientID is read when the button is clicked, so a later change to the field is
            // passed on.
            bundle.putString(Constants.CLIENT_ID, clientID)
            ActivityUtils.startActivity(bundle, ClientAddPlanListActivity::class.java, 0, 0)
        }

        if (clientID != "") loadFirst()
    }

    fun addFunction() {
        // Only a value of exactly 0 hides the button; a null detail, a null jurisdiction or any
        // other value shows it.
        if (clientDetail?.jurisdiction?.add_client_funnel == 0) {
            requireView().findViewById<TextView>(R.id.addButton).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.addButton).visibility = View.VISIBLE
        }
    }

    fun loadPlanListData() {
        loadFirst()
    }

    /**
     * Shared by loadPlanListData, startLoad and the refresh event.
     */
    private fun loadFirst() {
        view?.findViewById<StatusView>(R.id.statusView)?.onLoad()
        clientBusinessPlanViewModel?.loadBusinessPlanListWithClientID(clientID)
    }

    override fun startLoad() {
        loadFirst()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_business_plan_fragment
    }

    /**
     * Runs on the main thread because loadFirst touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientDetailRefresh(event: Event.OnClientPlanListRefresh) {
        loadFirst()
    }
}
