/*
 * A fragment that shows a paged list of visit activities, narrowed by a this-month/quarter/year
 * tab, a keyword search box and filter conditions that arrive over EventBus. initView wires the
 * views, builds the tabs, selects the one matching viewType and starts the first load. A lazily
 * created list view model holds the range, keywords, filters and paging state. The fragment calls
 * firstPage, nextPage or refresh on it, and results come back through the PageView callbacks. The
 * pull-to-refresh and load-more gestures of the SmartRefreshLayout drive paging, and each result
 * or failure callback finishes those gestures.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.followup.viewmodel.FollowupFilterViewModel
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.visit.adapter.VisitActivityListAdapter
import com.dalrerel.cloudcoach.visit.model.VisitActivityListDataEntity
import com.dalrerel.cloudcoach.visit.viewmodel.VisitActivityListViewModel
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VisitActivityItemFragment: BaseFragment(),PageView<VisitActivityListDataEntity.DataDTO.ListEntity> {

    /**
     * Stays null until getListViewModel first runs, so getFilterList and OnFilter, which read this
     * field directly, see no view model before then.
     */
    var visitListViewModel: VisitActivityListViewModel?=null
    /**
     * Read only by selectTab during initView, so it must be set before the view is created to
     * choose the starting tab.
     */
    var viewType: ViewType = ViewType.MONTH

    override fun getLayoutId(): Int {
        return R.layout.ch_visit_activity_item_list_fragment
    }

    val filterViewModel: FollowupFilterViewModel by lazy {
        FollowupFilterViewModel(this)
    }

    protected var listView: RecyclerView? = null


    /**
     * Built on first access with requireActivity, so the first access (attaching it to listView)
     * must happen while the fragment is attached.
     */
    protected val adapter: VisitActivityListAdapter by lazy {
        VisitActivityListAdapter(requireActivity())
    }



    private val handler= Handler(Looper.getMainLooper())
    private var searchRunnable: Runnable?=null
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Registration lets OnFilter receive filter events on the main thread.
        EventBus.getDefault().register(this)
        listView = view?.findViewById(R.id.listView)
        listView?.layoutManager=LinearLayoutManager(requireActivity())
        listView?.adapter=adapter

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener{
            // The layout's autoRefresh, called from refresh and onFirstPageSuccess, also lands
            // here, so every refresh path ends in firstPage(true).
            getListViewModel()?.firstPage(true)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            getListViewModel()?.nextPage(true)
        }

        listView?.addItemDecoration(
            DividerItemDecoration(
                requireActivity(), DividerItemDecoration.VERTICAL
            )
        )


        requireView().findViewById<Button>(R.id.rightSearchButton).setOnClickListener(View.OnClickListener {
            // Keywords are taken from the box only when this button is pressed, and typing alone
            // does not reload. The text watcher below only toggles the clear button.
            getListViewModel()?.keywords = requireView().findViewById<EditText>(R.id.editSearch).text.toString()
            refreshData()
        })

        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Show the clear button only while there is search text
                if (TextUtils.isEmpty(java.lang.String.valueOf(s))){
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }else{
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                }

            }

        })

        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            // Clears both the box and the stored keywords before reloading, so the next request
            // carries no keyword.
            requireView().findViewById<EditText>(R.id.editSearch).setText("")
            getListViewModel()?.keywords = ""
            refreshData()
        }



        // Tabs must exist before selectTab picks one by index. Because the selection listener is
        // attached in initTabs, a selection change made by selectTab also calls startLoad.
        initTabs()
        selectTab()

        startLoad()

    }


    fun getFilterList():ArrayList<FilterEntity>?{
        return visitListViewModel?.selectFilterList
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnFilter(event: Event.OnFilter){
        val entityList = event.list
        val length = entityList.size
        val list1=ArrayList<String>()//Used to get the time filtering conditions under the time screening category in the list passed by eventbus
        val list2=ArrayList<FilterEntity>()//used to get filter conditions under other filter categories
        if (length>0){
            for (index in 0 until length){
                val entity = entityList[index]
                if (entity.filter_key == "begin_time"){
                    // Each begin_time or end_time value, given as yyyy-MM-dd, is turned into an
                    // epoch string by getStringToDate.
                    list1.add(getStringToDate(entity.showValue))
                }
                if (entity.filter_key == "end_time"){
                    list1.add(getStringToDate(entity.showValue))
                }
            }
        }
        if (length>0){
            for (index in 0 until length){
                val entity = entityList[index]
                if (entity.filter_key != "begin_time" && entity.filter_key != "end_time"){
                    list2.add(entity)
                }
            }
        }
        if (list1.size!=0){
            //If time conditions were passed, re-assemble them as a custom date filter
            val entity=FilterEntity("time_filter","custom_date")
            entity.filter_key = "time_filter"
            entity.filter_value = "custom_date"
            entity.filter_value_data = list1
            list2.add(entity)
        }

        // The stored filters are replaced in place with the new set. This uses the field rather
        // than getListViewModel, so nothing is stored while no view model exists.
        visitListViewModel?.selectFilterList?.clear()
        visitListViewModel?.selectFilterList?.addAll(list2)

        refreshData()

    }

    fun refreshData(){
        // The loading dialog is shown before the view model refresh starts.
        LoadingDialog.getInstance(activity).show()
        getListViewModel()?.refresh()
    }

    override fun onPause() {
        super.onPause()
        // Ends any refresh or load-more animation still running when the fragment leaves the
        // foreground.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }


    enum class ViewType{
        MONTH,QUARTER,YEAR
    }

    private fun selectTab(){
        // Maps the enum to tab indexes 0, 1 and 2, which match the title order built in initTabs.
        // A missing tab returns null and is skipped.
        when(viewType){
            ViewType.MONTH->{
                requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(0)?.select()
            }
            ViewType.QUARTER->{
                requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(1)?.select()
            }
            ViewType.YEAR->{
                requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(2)?.select()
            }
        }
    }

    private fun initTabs() {
        requireView().findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_FIXED
        requireView().findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(resources.getColor(R.color.green_text_contact_detail));
        // The order of these titles defines the tab positions that startLoad and refresh map to
        // LOAD_MONTH, LOAD_QUARTER and LOAD_YEAR.
        val titleList = arrayOf("本月", "本季", "本年")

        for (i in 0 until titleList.size) {
            val tabItem = requireView().findViewById<TabLayout>(R.id.tabs).newTab().setText(titleList[i])
            requireView().findViewById<TabLayout>(R.id.tabs).addTab(tabItem)

        }
        requireView().findViewById<TabLayout>(R.id.tabs)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Any newly selected tab reloads the first page with that tab's range. Reselecting
                // the current tab does nothing.
                startLoad()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
    }

    fun getListViewModel(): VisitActivityListViewModel? {
        // The check and the creation happen under one lock on the class object, shared by all
        // instances, so at most one view model is created per fragment even with concurrent
        // callers.
        synchronized(VisitActivityItemFragment::class.java) {
            if (visitListViewModel == null) {
                visitListViewModel = VisitActivityListViewModel(this)
            }
        }
        return visitListViewModel
    }

    override fun startLoad() {
        // The status view enters its loading state before the request. onFirstPageSuccess later
        // switches it to empty or success.
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()

        val position = requireView().findViewById<TabLayout>(R.id.tabs).selectedTabPosition
        // If no tab is selected (position -1), loadRange keeps its previous value.
        if (position==0){
            getListViewModel()?.loadRange = VisitActivityListViewModel.LOAD_MONTH
        }else if (position==1){
            getListViewModel()?.loadRange = VisitActivityListViewModel.LOAD_QUARTER
        }else if (position==2){
            getListViewModel()?.loadRange = VisitActivityListViewModel.LOAD_YEAR
        }
        getListViewModel()?.firstPage(false)
    }

    fun refresh(){
        val position = requireView().findViewById<TabLayout>(R.id.tabs).selectedTabPosition
        if (position==0){
            getListViewModel()?.loadRange = VisitActivityListViewModel.LOAD_MONTH
        }else if (position==1){
            getListViewModel()?.loadRange = VisitActivityListViewModel.LOAD_QUARTER
        }else if (position==2){
            getListViewModel()?.loadRange = VisitActivityListViewModel.LOAD_YEAR
        }
        // Sets the range the same way as startLoad but goes through the refresh gesture, which
        // fires the refresh listener and shows the pull-to-refresh animation instead of the status
        // view loading state.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun onFail(msg: String?) {
        ToastUtils.alert(requireActivity(), msg)
        // Both gestures are finished because the failure may come from either a refresh or a
        // load-more.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
    }

    override fun onFirstPageSuccess(contactListEntity: MutableList<VisitActivityListDataEntity.DataDTO.ListEntity>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)

        if (contactListEntity==null || contactListEntity.isEmpty()){
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        }else{
            requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        }

        // Only a hasNextPage value of exactly 1 enables load-more. Any other value, including null
        // from a missing view model, disables it.
        if (getListViewModel()?.hasNextPage==1){
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        }else{
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        }
        // The first page replaces the whole list, and scrolling to position 0 shows it from the
        // top.
        adapter.dataList = contactListEntity
        listView?.smoothScrollToPosition(0)
        // When readCacheData is true, autoRefresh fires the refresh listener, so another
        // firstPage(true) load follows this result.
        if (getListViewModel()?.readCacheData == true){
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    override fun onNextPageSuccess(contactListEntity: MutableList<VisitActivityListDataEntity.DataDTO.ListEntity>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
        if (contactListEntity==null || contactListEntity.isEmpty()){
        }else{
            // A new list is built from the current items plus the new page and then assigned. For
            // example, 20 shown items and a page of 10 give a 30-item list. An empty or null page
            // leaves the list unchanged.
            val list=ArrayList<VisitActivityListDataEntity.DataDTO.ListEntity>()
            adapter.dataList?.let { list.addAll(it) }
            list.addAll(contactListEntity)
            adapter.dataList = list
        }
        if (getListViewModel()?.hasNextPage==1){
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        }else{
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        }
    }

    override fun onUpPageSuccess(msg: MutableList<VisitActivityListDataEntity.DataDTO.ListEntity>?) {
    }

    override fun onLoadFail(msg: String?) {
    }

    override fun loadDepartSuccess(data: MutableList<VisitActivityListDataEntity.DataDTO.ListEntity>?) {
    }

    protected fun getStringToDate(time: String?): String {
        // Parsing uses the device default time zone. On a ParseException, date keeps its initial
        // value, the current time.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Counts longer than 10 digits are treated as milliseconds and divided by 1000 to give
        // seconds. For example, 1600000000000 has 13 digits and becomes "1600000000".
        return if (java.lang.String.valueOf(date.time).length > 10) {
            java.lang.String.valueOf((date.time / 1000))
        } else {
            java.lang.String.valueOf(date.time)
        }
    }
}
