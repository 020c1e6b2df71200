/*
 * Shows a list of projects in a RecyclerView backed by NewExpandProjectAdapter, with
 * pull-to-refresh, a status view, a search box and a FilterView for grouping, sorting and a
 * carry-down filter. A ProjectListViewModel is created lazily with this fragment passed in, and
 * results come back through the refreshComplete, refreshFail, onGetYearSuccess and onGetYearFail
 * callbacks. The sort and filter choices live in this fragment's fields and are copied onto the
 * view model and adapter before a reload. startLoad runs the first load once the view exists.
 * initView binds the views and registers for EventBus events, and those events trigger later
 * reloads.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseListActivity
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.project.adapter.NewExpandProjectAdapter
import com.dalrerel.cloudcoach.project.model.ProjectListParent
import com.dalrerel.cloudcoach.project.view.CarryDownYearView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectListViewModel
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import com.dalrerel.cloudcoach.widget.filterview.FilterView
import com.dalrerel.cloudcoach.widget.filterview.SortDesc
import com.dalrerel.cloudcoach.widget.filterview.SortDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ProjectListFragment : BaseFragment(), SortDialog.SortListenner, Loading, RefreshListView<ProjectListParent>,
    CarryDownYearView {

    /**
     * Mostly reached through getViewModelMethod, which creates it on first use. The filter list,
     * keyword, readCacheData and onGetYearSuccess read this field directly, so they see null until
     * the view model has been created.
     */
    protected var viewModel: ProjectListViewModel? = null

    /**
     * Copied to the view model's loadType before every loadData and refreshData call.
     */
    var loadType: Int = ProjectListViewModel.LOAD_ALL

    private var expandOrClosedButton: ImageView? = null

    private var list: RecyclerView? = null

    private var filterView: FilterView? = null

    private var expandProjectAdapter: NewExpandProjectAdapter? = null

    private var refreshLayout: SmartRefreshLayout? = null

    private var statusView: StatusView? = null

    /**
     * Holds a copy of the last non-empty result. onProjectListSuccess clears and refills it.
     */
    private var dataList = ArrayList<ProjectListParent>()

    /**
     * These four fields hold the current grouping, sort field, sort order and carry-down choice.
     * onSort overwrites one or two of them and then pushes all four to the view model.
     */
    private var groupType = "stage"// 分类
    @JvmField protected var field = "edit_date"// 排序字段
    @JvmField protected var sort_type = "desc"// 排序类型 asc:升序,desc:降序
    private var carry_down = ""// 升程时间


    /**
     * A value of true stands for the collapsed state, because the click handler flips it and
     * passes the negation on to expandOrClosedBindDate.
     */
    private var listStateTag = true // 折叠状态还是展开状态
    private var isResource: String? = null

    /**
     * 升程时间列表返回
     */
    override fun onGetYearSuccess(t: Any?) {
        // 获取到升程时间后，开始使用它
        filterView?.setFilterType(FilterView.CARRY_DOWN_FILTER)
        // The !! throws if viewModel is still null or getSortViewModel returns null, so this needs
        // a view model that already exists.
        filterView?.bindCarryDownViewModel(viewModel?.getSortViewModel()!!)
    }

    /**
     * A failed year request leaves the filter view in its previous mode.
     */
    override fun onGetYearFail(t: String?) {
    }

    /**
     * Ends any running refresh or load-more animation and marks it as failed, so the indicators do
     * not keep spinning while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        refreshLayout?.finishRefresh(false)
        refreshLayout?.finishLoadMore(false)
    }

    override fun refreshComplete(list: List<ProjectListParent>?) {
        statusView?.onSuccess()
        LoadingDialog.getInstance().dismiss()
        onProjectListSuccess(list)
        // When the view model reports that it read cached data, autoRefresh starts the
        // pull-to-refresh, whose listener calls refresh() to fetch the list again.
        if (viewModel?.readCacheData == true) {
            refreshLayout?.autoRefresh()
        }
    }

    override fun refreshFail(t: String?) {
        ToastUtils.alert(activity, t)
        LoadingDialog.getInstance().dismiss()
        // The check is true while a refresh is running, and also when refreshLayout is null; in
        // that case the safe call does nothing.
        if (refreshLayout?.isRefreshing != false) {
            refreshLayout?.finishRefresh(false)
        }
    }

    fun getFilterList(): java.util.ArrayList<FilterEntity>? {
        return viewModel?.filterList
    }

    /**
     * Only the values for the matching dialog type change. An unknown type still re-sends the
     * unchanged values and reloads.
     */
    override fun onSort(sortItem: SortDesc) {
        when (sortItem.getDialogType()) {
            FilterView.PROJECT_GROUP -> {// 分类
                groupType = sortItem.getKey().toString()
            }
            FilterView.PROJECT_SORT -> {// 排序
                field = sortItem.getKey().toString()
                sort_type = sortItem.getSortRule().toString()
            }
            FilterView.CARRY_DOWN_FILTER -> {//升程
                carry_down = sortItem.getKey().toString()
            }
        }
        getViewModelMethod()?.group = groupType
        getViewModelMethod()?.field = field
        getViewModelMethod()?.sort_type = sort_type
        getViewModelMethod()?.carry_down = carry_down
        // This keeps the adapter and the view model holding the same sort order and field.
        expandProjectAdapter?.sortType = sort_type
        expandProjectAdapter?.sortField = field
        refreshData()
    }

    /**
     * Takes the list passed to refreshComplete. A non-null empty list shows the empty state and
     * returns early, which leaves the adapter and dataList unchanged. A null list is still handed
     * to the adapter and empties dataList.
     */
    private fun onProjectListSuccess(list: List<ProjectListParent>?) {
        if (!isCreated) return
        refreshLayout?.finishRefresh(true)
        // Tells a BaseListActivity host that loading has finished and passes it the view model.
        if (activity is BaseListActivity) {
            (activity as BaseListActivity)?.onLoadDataEnd(getViewModelMethod())
        }
        if (list != null && list.isEmpty()) {
            statusView?.onEmpty()
            return
        }
        statusView?.onSuccess()
        expandProjectAdapter?.setDataList(list)
        if (refreshLayout?.isRefreshing != false) {
            refreshLayout?.finishRefresh()
        }
        dataList?.clear()
        list?.let { dataList?.addAll(it) }
        // New data resets the toggle to collapsed and resets its icon, so the next click expands
        // every group.
        listStateTag = true
        expandOrClosedButton?.setImageResource(R.mipmap.ch_project_list_closed)
    }

    /**
     * These are plain accessors. Setting the group, field, sort type or carry-down value here does
     * not reach the view model or adapter until onSort copies them.
     */
    fun getExpandOrClosedButton(): ImageView? {
        return this.expandOrClosedButton
    }

    fun setExpandOrClosedButton(expandOrClosedButton: ImageView?) {
        this.expandOrClosedButton = expandOrClosedButton
    }

    fun getList(): RecyclerView? {
        return this.list
    }

    fun setList(list: RecyclerView?) {
        this.list = list
    }

    fun getFilterView(): FilterView? {
        return this.filterView
    }

    fun setFilterView(filterView: FilterView?) {
        this.filterView = filterView
    }

    fun getExpandProjectAdapter(): NewExpandProjectAdapter? {
        return this.expandProjectAdapter
    }

    fun setExpandProjectAdapter(expandProjectAdapter: NewExpandProjectAdapter?) {
        this.expandProjectAdapter = expandProjectAdapter
    }

    fun getRefreshLayout(): SmartRefreshLayout? {
        return this.refreshLayout
    }

    fun setRefreshLayout(refreshLayout: SmartRefreshLayout?) {
        this.refreshLayout = refreshLayout
    }

    fun getStatusView(): StatusView? {
        return this.statusView
    }

    fun setStatusView(statusView: StatusView?) {
        this.statusView = statusView
    }

    fun getGroupType(): String {
        return this.groupType
    }

    fun setGroupType(groupType: String) {
        this.groupType = groupType
    }

    fun getField(): String {
        return this.field
    }

    fun setField(field: String) {
        this.field = field
    }

    fun getSort_type(): String {
        return this.sort_type
    }

    fun setSort_type(sort_type: String) {
        this.sort_type = sort_type
    }

    fun getCarry_down(): String {
        return this.carry_down
    }

    fun setCarry_down(carry_down: String) {
        this.carry_down = carry_down
    }

    fun getListStateTag(): Boolean {
        return this.listStateTag
    }

    fun setListStateTag(listStateTag: Boolean) {
        this.listStateTag = listStateTag
    }

    fun isResource(): String? {
        return this.isResource
    }

    fun setResource(isResource: String?) {
        this.isResource = isResource
    }

    /**
     * The first load starts here, after super.onViewCreated. Pull-to-refresh and the events below
     * later go through refresh().
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startLoad()
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

        // Registers this fragment with the default EventBus, so the @Subscribe methods below
        // receive their events on the main thread.
        EventBus.getDefault().register(this)

        expandOrClosedButton = view?.findViewById(R.id.expand_or_closed)
        list = view?.findViewById(R.id.list)
        statusView = view?.findViewById(R.id.status_view)
        filterView = view?.findViewById(R.id.filter_view)
        expandProjectAdapter = NewExpandProjectAdapter(requireActivity())
        refreshLayout = view?.findViewById(R.id.refresh_layout)
        statusView?.bindView(this)
        val manager = WrapContentLinearLayoutManager(
            requireActivity(),
            LinearLayoutManager.VERTICAL,
            false
        )
        list?.layoutManager = manager
        list?.adapter = expandProjectAdapter

        filterView?.addSortListener(this)
        // Every pull-to-refresh, including each autoRefresh call in this class, ends up here. It
        // calls refresh() without updating loadType or showing the loading dialog.
        refreshLayout?.setOnRefreshListener {
            getViewModelMethod()?.refresh()
        }
        // The icon is always set to the closed image. The state is flipped first and then negated:
        // from true, the first click stores false and expands every group, and the next click
        // stores true and collapses them.
        expandOrClosedButton?.setOnClickListener {
            expandOrClosedButton?.setImageResource(R.mipmap.ch_project_list_closed)
            listStateTag = listStateTag.not()
            expandOrClosedBindDate(!listStateTag)
        }
        // The keyword is read only when the button is clicked, not as the user types. autoRefresh
        // then reloads through the refresh listener.
        requireView().findViewById<Button>(R.id.searchButton).setOnClickListener {
            viewModel?.keyWord = requireView().findViewById<EditText>(R.id.editSearch).text.toString()
            refreshLayout?.autoRefresh()
        }
        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Only shows or hides the delete button. Typing alone neither changes the keyword nor
            // reloads.
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }
            }


        })
        // Clears both the text box and the view model's keyword before reloading, so the next
        // request carries no search keyword.
        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            requireView().findViewById<EditText>(R.id.editSearch).setText("")
            viewModel?.keyWord = ""
            refreshLayout?.autoRefresh()
        }
    }

    /**
     * Creates the view model on first call, passing this fragment, and caches it in viewModel. It
     * is open, so subclasses can supply their own.
     */
    open fun getViewModelMethod(): ProjectListViewModel? {
        if (viewModel == null) {
            viewModel = ProjectListViewModel(this)
        }
        return viewModel
    }

    /**
     * Unlike the pull-to-refresh path, this first syncs loadType and shows the loading dialog.
     * refreshComplete and refreshFail both dismiss that dialog.
     */
    open fun refreshData() {
        getViewModelMethod()?.loadType = loadType
        LoadingDialog.getInstance(activity).show()
        getViewModelMethod()?.refresh()
    }

    /**
     * The initial load shows the status view's loading state, loads the list and then requests the
     * carry-down years.
     */
    private fun loadData() {
        getViewModelMethod()?.loadType = loadType
        statusView?.onLoad()
        getViewModelMethod()?.loadData()
        //请求升程时间
        getViewModelMethod()?.getCarryDownYear()
    }

    /**
     * Sets isExpand on every item the adapter currently holds and then redraws the whole list.
     */
    private fun expandOrClosedBindDate(expand: Boolean) {
        expandProjectAdapter?.getDataList()?.forEach {
            it.isExpand = expand
        }
        expandProjectAdapter?.notifyDataSetChanged()
    }

    /**
     * 更新项目完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverUpdateProjectSuccess(event: Event.OnUpdateProjectSuccess) {
        // The update, save, organisation and analysis events reload through refresh() without the
        // loading dialog. The delete event below uses autoRefresh instead, which shows the
        // pull-to-refresh indicator.
        getViewModelMethod()?.refresh()
    }

    /**
     * 保存项目完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onReceiverSaveProjectSuccess(event: Event.OnAddProjectSuccess) {
        getViewModelMethod()?.refresh()
    }

    /**
     * 删除项目完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverSaveProjectSuccess(event: Event.OnDelProjectSuccess) {
        refreshLayout?.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_list_fragment
    }

    override fun startLoad() {
        loadData()
    }

    /**
     * 选择部门成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnSelectOrgRefresh(event: Event.OnSelectOrgRefresh) {
        getViewModelMethod()?.refresh()
    }

    /**
     * 分析完成后触发
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnAnalysisComplete(event: Event.OnAnalysisComplete) {
        getViewModelMethod()?.refresh()
    }

    /**
     * 排序反转时触发
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnSortInversionRefresh(event: Event.OnSortInversionRefresh) {
        // Toggles the order, so any value other than desc becomes desc. Only sort_type is pushed
        // to the view model. The adapter's field is taken from the view model, or is empty if
        // getViewModelMethod returns null.
        if (sort_type == "desc") {
            sort_type = "asc"
            getViewModelMethod()?.sort_type = sort_type
            expandProjectAdapter?.sortType = sort_type
            expandProjectAdapter?.sortField = getViewModelMethod()?.field ?: ""
            getViewModelMethod()?.refresh()
        } else {
            sort_type = "desc"
            getViewModelMethod()?.sort_type = sort_type
            expandProjectAdapter?.sortType = sort_type
            expandProjectAdapter?.sortField = getViewModelMethod()?.field ?: ""
            getViewModelMethod()?.refresh()
        }
    }


    /**
     * 收到高级筛选
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun OnFilter(event: Event.OnFilter) {
        // Replaces the stored advanced filters with the event's list and reloads with the loading
        // dialog. Because this uses viewModel directly, nothing is stored if the view model has
        // not been created before refreshData creates it.
        var list: List<FilterEntity> = event.list
        viewModel?.filterList?.clear()
        viewModel?.filterList?.addAll(list)
        refreshData()
    }
}
