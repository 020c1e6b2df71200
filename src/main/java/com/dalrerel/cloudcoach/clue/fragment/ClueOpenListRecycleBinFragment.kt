/*
 * Shows a recycle-bin list of open clues with a status view and pull-to-refresh, driven by
 * ClueOpenRecycleListViewModel, which reports back through the LoadItemView, RefreshItemView and
 * RecoveryView callbacks. initView sets up the list and the refresh listener, then calls
 * startLoad. The first loadComplete starts an automatic refresh, and each later refreshComplete or
 * failure closes the refresh header and sets the status view. Refreshes also come from a
 * successful recovery and from OnClueRefresh events on the EventBus, and all of them go through
 * refresh(), which restarts any refresh still running.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.adapter.ClueOpenAdapter
import com.dalrerel.cloudcoach.clue.model.ClueOpenEntity
import com.dalrerel.cloudcoach.clue.view.RecoveryView
import com.dalrerel.cloudcoach.clue.viewmodel.ClueDetailViewModel
import com.dalrerel.cloudcoach.clue.viewmodel.ClueOpenRecycleListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ClueOpenListRecycleBinFragment : BaseFragment(),
    LoadItemView<ClueOpenEntity>, RefreshItemView<ClueOpenEntity>, RecoveryView {
    private val adapter by lazy {
        ClueOpenAdapter(requireActivity())
    }
    private val viewModel by lazy { ClueOpenRecycleListViewModel(this) }
    private val detailViewModel by lazy {
        ClueDetailViewModel(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clue_open_list_recycle_bin_fragment
    }

    override fun onRecoverySuccess() {
        refresh()
    }

    override fun onRecoveryFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    /**
     * Binds the first result and also calls refresh(), so the initial load is followed by an
     * autoRefresh that runs viewModel.refresh() through the listener set in initView.
     */
    override fun loadComplete(t: ClueOpenEntity?) {
        refresh()
        bindData(t)
    }

    override fun refreshComplete(t: ClueOpenEntity?) {
        // The !! assumes the view is still attached; passing true closes the pull-to-refresh
        // header as a success.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(true)
        bindData(t)
    }

    private fun bindData(t: ClueOpenEntity?) {
        // Empty means a null entity, a null list or a zero-size list; for example a list of 3
        // items shows success, while an empty list shows the empty state.
        val hasData = !(t == null || t?.list == null || t?.list?.isEmpty() == true)
        if(hasData) {
            view?.findViewById<StatusView>(R.id.statusView)!!.onSuccess()
        }else{
            view?.findViewById<StatusView>(R.id.statusView)!!.onEmpty()

        }
    }

    override fun loadFail(t: String?) {
        // Unlike refreshFail, a failed load also moves the status view to its fail state; both
        // close the refresh header as unsuccessful.
        view?.findViewById<StatusView>(R.id.statusView)!!.onFail()
        val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.finishRefresh(false)
    }

    override fun refreshFail(t: String?) {
        val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.finishRefresh(false)
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        this.view?.findViewById<StatusView>(R.id.statusView)!!.bindView(this)

        // Registration lets onRefreshMessage receive OnClueRefresh events posted from elsewhere in
        // the app.
        EventBus.getDefault().register(this)
        val layoutManager = LinearLayoutManager(getActivity())
        this.view?.findViewById<RecyclerView>(R.id.listView)?.layoutManager = layoutManager
        this.view?.findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        this.view?.findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
            DividerItemDecoration(
                getActivity(),
                DividerItemDecoration.VERTICAL
            )
        )
        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {

            }
        })
        // This listener is the only path to viewModel.refresh(); both a user pull and the
        // autoRefresh in refresh() end up here.
        this.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            viewModel.refresh()
        }
        // Called only after the refresh listener exists, since the autoRefresh that loadComplete
        // triggers depends on it.
        startLoad()

        this.view?.findViewById<TextView>(R.id.recoverButton)!!.setOnClickListener {

        }
    }

    override fun startLoad() {
        view?.findViewById<StatusView>(R.id.statusView)!!.onLoad()
        viewModel.loadData()
    }


    private fun refresh() {
        val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.
        id.refreshLayout)
        // finishRefresh(0) ends a refresh that is still running with no delay, so autoRefresh
        // starts again from an idle header.
        if (refreshLayout != null && refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(0)
        }
        refreshLayout?.autoRefresh()
    }

    /**
     * Delivered on the main thread because refresh() touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshMessage(event: Event.OnClueRefresh) {
        refresh()
    }

}
