/*
 * Shows a refreshable list of projects in an expandable adapter, with a filter bar for grouping
 * and sorting and buttons for search, adding a project and toggling the list. The view model is
 * built with the fragment as its callback target, and results come back through refreshComplete,
 * loadComplete, refreshFail and loadFail. Both complete callbacks go into onProjectListSuccess,
 * and both fail callbacks stop the refresh header. Filter state is kept in groupType, field and
 * sort_type and copied into the view model by loadData before a load. EventBus messages trigger a
 * pull-to-refresh, an ascending/descending flip, or the local removal of a deleted project.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.project.activity.ProjectAddActivity
import com.dalrerel.cloudcoach.project.activity.ProjectSearchActivity
import com.dalrerel.cloudcoach.project.adapter.ExpandProjectAdapter
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.viewmodel.ProjectCanAnalyseListViewModel
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import com.dalrerel.cloudcoach.widget.filterview.FilterView
import com.dalrerel.cloudcoach.widget.filterview.SortDesc
import com.dalrerel.cloudcoach.widget.filterview.SortDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent

import io.reactivex.rxjava3.core.Observable

import kotlinx.android.synthetic.main.ch_project_can_analyse_list_fragment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProjectCanAnalyseListFragment : BaseFragment(), SortDialog.SortListenner, Loading, RefreshListView<ProjectListSub>, LoadListView<ProjectListSub> {

    /**
     * Lazy, so the view model is created on first use; it receives the fragment itself, which
     * implements the loading and list callback interfaces.
     */
    private val viewModel by lazy { ProjectCanAnalyseListViewModel(this) }
    var titleBar: TextView? = null
    var expandProjectAdapter: ExpandProjectAdapter? = null
    var searchButton: ImageView? = null
    var addButton: ImageView? = null
    var expandOrClosedButton: ImageView? = null
    var list: RecyclerView? = null
    var filterView: FilterView? = null
    var refreshLayout: SmartRefreshLayout? = null
    /**
     * Holds a copy of the last list received; it is cleared and refilled on each successful
     * result.
     */
    private var dataList: ArrayList<ProjectListSub> = ArrayList()
    /**
     * Filter defaults are groupType "0" and sorting by "edittime" descending; onSort and
     * OnSortInversionRefresh overwrite them, and loadData copies them into the view model.
     */
    var groupType = "0"
    var field = "edittime"
    var sort_type: String = "desc"
    /**
     * True while the closed icon is shown; it is reset to true on each successful load and flipped
     * by the expand/close button.
     */
    var listStateTag = true

    /*排序*/
    override fun onSort(sortItem: SortDesc) {

        // The group dialog changes only groupType, while the sort dialog changes both field and
        // sort rule; either way the list is reloaded with all current values.
        if (sortItem.dialogType == FilterView.PROJECT_GROUP) {
            groupType = "${sortItem.key}"
        } else if (sortItem.dialogType == FilterView.PROJECT_SORT) {
            field = "${sortItem.key}"
            sort_type = "${sortItem.sortRule}"
        }
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // autoRefresh starts the header animation and fires the refresh listener set in initView,
        // so each return to this screen calls viewModel.refresh().
        refresh()
    }

    /**
     * 刷新项目列表
     */
    private fun onProjectListSuccess(list: List<ProjectListSub>?) {
        // Results that arrive before the fragment is created, or after it is gone, are dropped.
        if (!isCreated) return
        statusView.onSuccess()

        // Only a non-null empty list shows the empty page; a null list falls through, sets the
        // adapter data to null and clears dataList.
        if (list?.isEmpty() == true) {
            // 显示空状态页面
            statusView.onEmpty()
            refreshLayout?.finishRefresh()
            return
        }
        expandProjectAdapter?.dataList = list

        if (refreshLayout?.isRefreshing == true || refreshLayout == null) {
            refreshLayout?.finishRefresh()
        }
        dataList.clear()
        list?.let { dataList.addAll(list) }
        listStateTag = true
        expandOrClosedButton?.setImageResource(R.mipmap.ch_project_list_closed)
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Registering here lets the @Subscribe methods below receive project, organisation and
        // analysis events on the main thread.
        EventBus.getDefault().register(this)

        statusView.bindView(this)

        titleBar = view?.findViewById(R.id.titleBar)
        searchButton = view?.findViewById(R.id.searchButton)
        addButton = view?.findViewById(R.id.addButton)
        expandOrClosedButton = view?.findViewById(R.id.expandOrClosedButton)
        list = view?.findViewById(R.id.list)
        filterView = view?.findViewById(R.id.filterView)
        expandProjectAdapter = ExpandProjectAdapter(requireActivity())
        refreshLayout = view?.findViewById(R.id.refreshLayout)
        val layoutManager = WrapContentLinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        list?.layoutManager = layoutManager
        list?.adapter = expandProjectAdapter

        filterView?.addSortListener(this)
        filterView?.setDefaultGroupName("全部的项目")

        searchButton?.setOnClickListener {
            ActivityUtils.startActivity(ProjectSearchActivity::class.java, 0, 0)
        }

        addButton?.setOnClickListener {
            ActivityUtils.startActivity(ProjectAddActivity::class.java, 0, 0)
            MobclickAgent.onEvent(activity, "projectAdd")
        }

        // Pull-to-refresh goes to viewModel.refresh(), whose result returns through
        // refreshComplete or refreshFail.
        refreshLayout?.setOnRefreshListener {
            viewModel.refresh()
        }

        expandOrClosedButton?.setOnClickListener {
            // Each tap flips listStateTag and switches the icon between expand and closed, then
            // passes the new state to expandOrClosedBindDate.
            if (listStateTag == true) {
                expandOrClosedButton?.setImageResource(R.mipmap.ch_project_list_expand)
                listStateTag = !listStateTag
                expandOrClosedBindDate(false)
            } else {
                expandOrClosedButton?.setImageResource(R.mipmap.ch_project_list_closed)
                listStateTag = !listStateTag
                expandOrClosedBindDate(true)
            }
        }
        // On first display this starts both a header refresh and a filtered load.
        startLoad()
    }

    private fun refresh() {
        refreshLayout?.autoRefresh()
    }

    private fun loadData() {
        if (!isCreated) return
        // The !! throws if no sort view model is returned; binding it on every load keeps the
        // filter bar's group choices in step with the view model.
        filterView?.bindGroupViewModel(viewModel.getSortViewModel()!!)
        statusView.onLoad()
        viewModel.sort_type = sort_type
        // Grouping is always sent as "stage", and groupType is sent as see_type.
        viewModel.group = "stage"
        viewModel.field = field
        viewModel.see_type = groupType
        viewModel.loadData()
    }

    /**
     * 用空列表替换适配器数据
     */
    private fun expandOrClosedBindDate(expand: Boolean) {
        val dataList = ArrayList<ProjectListSub>()
        expandProjectAdapter?.dataList = dataList
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onReceiverUpdateProjectSuccess(event: Event.OnUpdateProjectSuccess) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onReceiverSaveProjectSuccess(event: Event.OnAddProjectSuccess) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onReceiverSaveProjectSuccess(event: Event.OnDelProjectSuccess) {
        // Searches the adapter's items by index for the deleted id and emits the first matching
        // position, or -1 when none match or the list is empty; for example, ids [a, b, c] with
        // event id b emit 1.
        RxHelper.handleObservable(Observable.just(event.id).flatMap {
            // itemCount bounds the search, so dataList is read at indices 0 until itemCount.
            val inx = expandProjectAdapter!!.itemCount
            if (inx > 0) {
                repeat(inx) { count ->
                    if (expandProjectAdapter?.dataList?.get(count)?.id.equals(event.id)) {
                        // The labelled return leaves the flatMap lambda from inside repeat, which
                        // skips the remaining indices.
                        return@flatMap Observable.just(count)
                    }
                }
            }
            Observable.just(-1)
        }, this)?.subscribe(object : RxSubscriber<Int?>() {
            override fun _onNext(t: Int?) {
                // On a match the item is removed from the adapter list and the row removal is
                // announced; notifyDataSetChanged then rebinds every row.
                if (t != -1) {
                    expandProjectAdapter?.dataList?.removeAt(t ?: 0)
                    expandProjectAdapter?.notifyItemRemoved(t ?: 0)
                    expandProjectAdapter?.notifyDataSetChanged()
                }
            }

            // Errors from the search are ignored, and the list stays as shown.
            override fun _onError(e: String?) {

            }

        })
    }

    override fun startLoad() {
        // Both requests go out: refresh reaches viewModel.refresh() through the listener, and
        // loadData sends the filtered load.
        refresh()
        loadData()
    }

    override fun refreshComplete(result: List<ProjectListSub>?) {
        onProjectListSuccess(result)
    }

    override fun refreshFail(error: String?) {
        // Passing false ends the header in its failed state; unlike loadFail, a failed refresh
        // leaves the status page as it is.
        if (refreshLayout?.isRefreshing == true || refreshLayout == null) {
            refreshLayout?.finishRefresh(false)
        }
    }

    override fun loadComplete(result: List<ProjectListSub>?) {
        onProjectListSuccess(result)
    }

    override fun loadFail(error: String?) {
        // A failed load shows the failure page before stopping any running header refresh.
        statusView.onFail()
        if (refreshLayout?.isRefreshing == true || refreshLayout == null) {
            refreshLayout?.finishRefresh(false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun OnSelectOrgRefresh(event: Event.OnSelectOrgRefresh) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun OnAnalysisComplete(event: Event.OnAnalysisComplete) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun OnSortInversionRefresh(event: Event.OnSortInversionRefresh) {
        // Flips the direction, so "desc" becomes "asc" and any other value becomes "desc", then
        // reloads straight through the view model, without the loading page or the filter
        // rebinding that loadData does.
        if (sort_type.equals("desc")) {
            sort_type = "asc"
            viewModel.sort_type = sort_type
            viewModel.loadData()
        } else {
            sort_type = "desc"
            viewModel.sort_type = sort_type
            viewModel.loadData()
        }
    }

    override fun getLayoutId(): Int = R.layout.ch_project_can_analyse_list_fragment

}
