/*
 * Shows a collapsible list of project groups for the ids given through setProjectIds.
 * ProjectListHomeReportViewModel loads the list and reports back through refreshComplete or
 * refreshFail. initView wires the views, registers with EventBus and calls startLoad. dataList
 * keeps the last loaded rows: the expand button rebuilds the adapter's rows from it, and a delete
 * event removes the project both from the adapter and from dataList. Filter choices update
 * groupType, field and sort_type, then reload.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.adapter.ExpandProjectAdapter
import com.dalrerel.cloudcoach.project.model.ProjectListParent
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.viewmodel.ProjectListHomeReportViewModel
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.filterview.FilterView
import com.dalrerel.cloudcoach.widget.filterview.SortDesc
import com.dalrerel.cloudcoach.widget.filterview.SortDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ProjectListHomeReportFragment : BaseFragment(), SortDialog.SortListenner,
    RefreshListView<ProjectListSub> {

    /**
     * Passed straight to the view model; when null or blank, nothing is requested and the status
     * view shows empty.
     */
    var ids: String? = null

    fun setProjectIds(projectIds: String?) {
        ids = projectIds
    }

    private var refreshLayout: SmartRefreshLayout? = null

    private val projectListHomeReportViewModel: ProjectListHomeReportViewModel by lazy {
        ProjectListHomeReportViewModel(this)
    }

    private val expandProjectAdapter: ExpandProjectAdapter by lazy {
        ExpandProjectAdapter(requireActivity())
    }

    private var expandOrClosedButton: ImageView? = null

    /**
     * True while the next button press collapses the groups; each press flips it.
     */
    private var listStateTag = true

    /**
     * Defaults copied into the view model by loadData; onSort replaces them.
     */
    private var groupType = "user"
    protected var field = "edittime"
    protected var sort_type = "desc"

    override fun getLayoutId(): Int {
        return R.layout.ch_project_list_home_report_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

        //注册事件
        EventBus.getDefault().register(this)

        getView()?.findViewById<StatusView>(R.id.statusView)!!.bindView(this)


        refreshLayout = view?.findViewById(R.id.refreshLayout)

        expandOrClosedButton = view?.findViewById(R.id.expandOrClosedButton)


        // Vertical scrolling is always allowed for the list.
        val layoutManger = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean = true
        }
        getView()?.findViewById<RecyclerView>(R.id.listView)?.layoutManager = layoutManger
        getView()?.findViewById<RecyclerView>(R.id.listView)?.adapter = expandProjectAdapter


        getView()?.findViewById<FilterView>(R.id.filterView)?.addSortListener(this)
        getView()?.findViewById<FilterView>(R.id.filterView)?.setVisibility(View.GONE)


        // With no ids the header is closed at once; otherwise the list reloads with the group and
        // sort last given to the view model in loadData.
        refreshLayout?.setOnRefreshListener {
            if (ids.isNullOrBlank()) {
                refreshLayout?.finishRefresh()
                return@setOnRefreshListener
            }
            projectListHomeReportViewModel.loadProjectList(ids)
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

    /**
     * loadData requests the list directly, and autoRefresh also starts the header's refresh, whose
     * listener requests it again.
     */
    open override fun startLoad() {
        loadData()
        refresh()
    }

    fun refresh() {
        refreshLayout?.autoRefresh()
    }

    fun loadData() {

        // Skipped while isCreated is false, so sort choices and events that arrive before setup do
        // nothing.
        if (!isCreated) return


        if (ids.isNullOrBlank()) {
            getView()?.findViewById<StatusView>(R.id.statusView)!!.onLoad()
            getView()?.findViewById<StatusView>(R.id.statusView)!!.onEmpty()


            return
        }

        getView()?.findViewById<StatusView>(R.id.statusView)!!.onLoad()
        projectListHomeReportViewModel.group = groupType

        projectListHomeReportViewModel.field = field
        projectListHomeReportViewModel.sort_type = sort_type


        projectListHomeReportViewModel.loadProjectList(ids)
    }

    /**
     * Rows from the last refreshComplete; the expand and collapse rebuild reads only this list,
     * not the adapter.
     */
    private var dataList: ArrayList<ProjectListSub>? = arrayListOf()


    /**
     * A null list clears dataList and hands null to the adapter; since null?.isEmpty() is not
     * true, the status view shows success rather than empty.
     */
    override fun refreshComplete(list: List<ProjectListSub>?) {


        if (refreshLayout?.isRefreshing == true) refreshLayout?.finishRefresh()
        dataList?.clear()
        dataList?.addAll(list ?: emptyList())
        expandProjectAdapter.setDataList(list)

        if (list?.isEmpty() == true) {
            getView()?.findViewById<StatusView>(R.id.statusView)!!.onEmpty()
        } else {
            getView()?.findViewById<StatusView>(R.id.statusView)!!.onSuccess()
        }
    }


    override fun refreshFail(t: String?) {
        getView()?.findViewById<StatusView>(R.id.statusView)!!.onFail()
        // finishRefresh(false) closes the header as a failed refresh before the error message is
        // shown.
        if (refreshLayout?.isRefreshing == true) refreshLayout?.finishRefresh(false)
        AppManager.showCommDialogMessage(activity, t)
    }


    /**
     * Example: a sort choice with key "edittime" and rule "desc" sets field and sort_type; a group
     * choice changes only groupType. Any other dialog type still reloads.
     */
    override fun onSort(sortItem: SortDesc) {
        if (sortItem.dialogType == FilterView.PROJECT_GROUP) {
            groupType = sortItem.key.toString()
        } else if (sortItem.dialogType == FilterView.PROJECT_SORT) {
            field = sortItem.key.toString()
            sort_type = sortItem.sortRule.toString()
        }

        loadData()
    }


    /**
     * Only parent rows from dataList are copied, and each child follows its parent only when
     * expanding. Example: parents A (2 children) and B (1 child) give 5 rows expanded (A, a1, a2,
     * B, b1) and 2 rows collapsed (A, B).
     */
    private fun expandOrClosedBindDate(expand: Boolean) {


        val list = arrayListOf<ProjectListSub>()
        dataList?.forEach {
            if (it.isParent) {
                val result = it as ProjectListParent

                val pare = ProjectListParent().apply {
                    name = it.name
                    amount = it.amount
                    dep = result.dep
                    trade = result.trade
                    user = result.user
                    stage = it.stage
                    relation = result.relation
                    total = result.total
                    field = result.field
                    sort_type = result.sort_type
                }

                pare.isParent = true
                pare.key = it.key


                list.add(pare)


                pare.pro_list = arrayListOf()
                pare.pro_list = result.pro_list

                // Each child is tagged with its parent's key.
                pare.pro_list?.forEach { its ->
                    its.key = pare.key
                }

                pare.expand = expand
                if (expand) {
                    pare.pro_list?.let { it1 -> list.addAll(it1) }
                }
            }


        }

        expandProjectAdapter.setDataList(list)

    }

    //接收事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverUpdateProjectSuccess(event: Event.OnUpdateProjectSuccess) {
        // Added or updated projects appear only through a full reload, while deletes are removed
        // in place below.
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverSaveProjectSuccess(event: Event.OnAddProjectSuccess) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverDelProjectSuccess(event: Event.OnDelProjectSuccess) {


        // The index is looked up in the adapter's current rows, and -1 means the project is not
        // visible.
        RxHelper.handleObservable(Observable.just(event.id).flatMap { s -> findDelProjectIndex(event, s) }, this)
            ?.subscribe(object : RxSubscriber<Int?>() {
                override fun _onNext(t: Int?) {

                    if (t != -1) {
                        expandProjectAdapter.getDataList()?.removeAt(t ?: 0)
                        expandProjectAdapter.notifyItemRemoved(t ?: 0)
                        expandProjectAdapter.notifyDataSetChanged()
                    }
                    // The child lists are shared with the rows, so a project hidden under a
                    // collapsed parent is dropped as well.
                    dataList?.removeAll { it.id == event.id }
                    dataList?.forEach {
                        if (it.isParent) {
                            (it as ProjectListParent).pro_list?.removeAll { its -> its.id == event.id }
                        }
                    }
                }

                override fun _onError(e: String?) {

                }
            })

    }

    /**
     * Scans the adapter's rows in order and returns the first index whose id matches, else -1.
     * Example: with rows A, a1, a2, deleting a1 gives 1.
     */
    private fun findDelProjectIndex(
        event: Event.OnDelProjectSuccess,
        s: String?
    ): ObservableSource<Int> {


        val count = expandProjectAdapter.itemCount
        if (count > 0) {
            for (index in 0 until count) {

                val item = expandProjectAdapter.getDataList()?.get(index)
                if (item?.id == event.id) return Observable.just(index)
            }
        }

        return Observable.just(-1)


    }
}
