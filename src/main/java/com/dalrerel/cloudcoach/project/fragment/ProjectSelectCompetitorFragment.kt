/*
 * Shows a pageable, searchable list of competitors and sends the one the user taps back through
 * EventBus, then closes the host activity. The view model receives this fragment as its PageView
 * and calls back into onFirstPageSuccess, onNextPageSuccess and onFail. Pull-to-refresh, search
 * and a refresh event all restart at the first page, and load-more asks for the next page. A
 * StatusView covers the list with loading, empty or failed states. This works together with the
 * view model's isFirst flag, which decides whether results replace the adapter's list or are
 * appended to it.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectCompetitorAdapter
import com.dalrerel.cloudcoach.project.model.ProjectSelectCompetitorEntity
import com.dalrerel.cloudcoach.project.viewmodel.ProjectSelectCompetitorViewModel
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProjectSelectCompetitorFragment : BaseFragment(),
    PageView<ProjectSelectCompetitorEntity.ListEntity?> {
    /**
     * Lazy, so the view model is built on first use in initView, after the fragment exists to
     * serve as its callback.
     */
    private val viewModel: ProjectSelectCompetitorViewModel by lazy {
        ProjectSelectCompetitorViewModel(this)
    }
    var adapter: ProjectSelectCompetitorAdapter? = null
    /**
     * Set from outside; this class itself never reads it.
     */
    var projectId: String? = null
    /**
     * Holds the search text until searchLoad passes it to the view model.
     */
    var searchString: String? = null
    override fun getLayoutId(): Int {
        return R.layout.ch_project_select_competitor_fragement
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)

        adapter = ProjectSelectCompetitorAdapter(requireActivity());
        val layoutManager: RecyclerView.LayoutManager = WrapContentLinearLayoutManager(
            requireActivity(),
            RecyclerView.VERTICAL, false
        )
        this.view?.findViewById<RecyclerView>(R.id.dataListView)?.layoutManager = layoutManager
        this.view?.findViewById<RecyclerView>(R.id.dataListView)?.setAdapter(adapter)

        this.view?.findViewById<RecyclerView>(R.id.dataListView)?.addItemDecoration(
            RecycleViewDivider(
                requireActivity(),
                0, 20,
                ContextCompat.getColor(requireActivity(), R.color.default_back_color)
            )
        );

        // A tap posts the chosen item and finishes the activity at once, so whoever receives the
        // event must handle it without this screen.
        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val item: ProjectSelectCompetitorEntity.ListEntity? =
                    adapter?.dataList?.get(position)
                EventBus.getDefault()
                    .post(Event.OnProjectSelectCompetitorItemBean(item))
                activity?.finish()
            }

        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView)
            .setOnRefreshListener {
                viewModel.firstPage()
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView)
            .setOnLoadMoreListener {
                viewModel.nextPage()
            }
        // Shows the loading state before the first request, and the page callbacks swap it out
        // later.
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.firstPage()
    }

    /**
     * searchstr must be set before firstPage so that the new request uses the new text, and
     * callers must set searchString first.
     */
    fun searchLoad() {
        viewModel.searchstr = searchString
        viewModel.firstPage()
    }

    /**
     * Ends both the refresh and load-more animations, because this callback can follow either
     * gesture.
     */
    override fun onFirstPageSuccess(t: MutableList<out ProjectSelectCompetitorEntity.ListEntity?>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        // An empty result shows the empty state only when isFirst is true, and otherwise the
        // current list stays as it is.
        if (t == null || t.isEmpty()) {
            if (viewModel.isFirst) {
                view?.findViewById<StatusView>(R.id.statusView)?.onEmpty()
            }
        } else {
            // On the first page the new list replaces the old data, so a search or refresh drops
            // earlier results; otherwise the results are appended.
            if (viewModel.isFirst) {
                adapter?.setDataList(t)
            } else {
                adapter?.dataList?.addAll(t)
                adapter?.notifyDataSetChanged()
            }
            view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
        }
    }

    /**
     * Intentionally empty, since this screen never asks for an earlier page.
     */
    override fun onUpPageSuccess(t: MutableList<out ProjectSelectCompetitorEntity.ListEntity?>?) {

    }

    /**
     * Appends to the current list, and a null result only ends the load-more animation and
     * redraws.
     */
    override fun onNextPageSuccess(t: MutableList<out ProjectSelectCompetitorEntity.ListEntity?>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
        if (t != null) {
            adapter?.dataList?.addAll(t);
        }
        adapter?.notifyDataSetChanged();
    }

    /**
     * Both animations end as failed, because this fragment cannot tell which request failed.
     */
    override fun onFail(t: String?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(false)
        // The failure screen appears only when nothing is shown yet, and rows already loaded stay
        // visible with only a toast.
        if (viewModel.isFirst && adapter?.dataList.isNullOrEmpty()) {
            view?.findViewById<StatusView>(R.id.statusView)?.onFail()
        }
        ToastUtil.showShortToast(t)
    }

    /**
     * Shows a blocking alert instead of the short toast used by onFail.
     */
    override fun onLoadFail(t: String?) {
        ToastUtils.alert(requireActivity(), t)
    }

    override fun loadDepartSuccess(t: MutableList<out ProjectSelectCompetitorEntity.ListEntity?>?) {

    }

    /**
     * Runs on the main thread, so it can touch views directly when another screen asks for the
     * list to be reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnProjectSelectCompetitorRefresh(event: Event.OnProjectSelectCompetitorRefresh) {
        viewModel.firstPage()
    }
}
