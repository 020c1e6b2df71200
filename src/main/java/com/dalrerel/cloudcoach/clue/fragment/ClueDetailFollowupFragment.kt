/*
 * Follow-up record list for a clue that reuses the project follow-up screen but swaps in a clue
 * view model and clue adapter, each created once and cached. initView registers with EventBus,
 * builds a non-scrolling list with dividers, binds the adapter to the view model, and wires
 * pull-to-refresh and the new-message entry before calling startLoad. startLoad hands id to the
 * view model and starts loading. The list reloads whenever the fragment is shown again after being
 * hidden.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.adapter.ClueFollowAdapter
import com.dalrerel.cloudcoach.clue.viewmodel.ClueFollowViewModel
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpMessageListActivity
import com.dalrerel.cloudcoach.project.adapter.FollowAdapter
import com.dalrerel.cloudcoach.project.fragment.ProjectFollowUpRecordFragment
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus

/**
 * 线索跟进记录
 */
class ClueDetailFollowupFragment : ProjectFollowUpRecordFragment() {
    /**
     * Builds the clue view model on first use and stores it in viewModel; the elvis branch only
     * makes an uncached instance if viewModel reads null again.
     */
    override fun getViewModelMethod(): FollowViewModel {
        if (viewModel == null) {
            viewModel = ClueFollowViewModel(this)
        }
        return viewModel ?: ClueFollowViewModel(this)
    }

    /**
     * Only the transition to visible triggers a reload; hiding does nothing.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            viewModel?.refresh()
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        viewModel = getViewModelMethod()
        adapter = getAdapterMethod()
        // Turns off the list's own vertical scrolling.
        val layoutManager: LinearLayoutManager =
            object : LinearLayoutManager(activity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        this.view?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = layoutManager
        adapter?.bindViewModel(viewModel)
        this.view?.findViewById<RecyclerView>(R.id.contentView)?.let {
            it.adapter = adapter
            it.addItemDecoration(
                DividerItemDecoration(
                    activity, DividerItemDecoration.VERTICAL
                )
            )
        }

        // Opens the follow-up message list, passing this fragment's id under PROJECT_ID and
        // follow-up type 1.
        requireView().findViewById<RelativeLayout>(R.id.newMessageView).setOnClickListener {
            ActivityUtils.startActivity(Bundle().apply {
                putString(Constants.PROJECT_ID, id)
                putSerializable(Constants.FOLLOW_UP_TYPE, 1)
            }, ProjectFollowUpMessageListActivity::class.java, 0, 0)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel?.refresh()
        }
        startLoad()

    }

    /**
     * Same create-once pattern as the view model, with the clue adapter.
     */
    override fun getAdapterMethod(): FollowAdapter {
        if (adapter == null) {
            adapter = ClueFollowAdapter(requireActivity())
        }
        return adapter ?: ClueFollowAdapter(requireActivity())
    }

    /**
     * With an empty id it returns before touching the status view. Otherwise it shows the loading
     * state, sets id on the view model and loads; the casts need viewModel to be the
     * ClueFollowViewModel from getViewModelMethod.
     */
    override fun startLoad() {
        if (TextUtils.isEmpty(id)) {
            return
        }
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        (viewModel as ClueFollowViewModel).id = id
        (viewModel as ClueFollowViewModel).loadData()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clue_follow_record_fragement
    }
}
