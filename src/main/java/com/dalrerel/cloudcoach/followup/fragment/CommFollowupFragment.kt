/*
 * Shows a paged list of follow-up records, filtered by a time-range tab and an optional
 * classification, and keeps that list in step with changes made on other screens. initView looks
 * up the views, registers the fragment on EventBus, builds five tabs and calls startLoad.
 * startLoad turns the selected tab into a loadRange on the shared FollowupListViewModel and asks
 * it for the first page. onFirstPageSuccess replaces the adapter data, onNextPageSuccess appends
 * to it, and both switch load-more on or off from hasNextPage. EventBus events and the praise,
 * comment, add and delete callbacks either patch a single row or start a full refresh. Every view
 * access goes through getView()!!, so initView must have run first.
 */
package com.dalrerel.cloudcoach.followup.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity
import com.dalrerel.cloudcoach.followup.activity.FollowUpFilterActivity
import com.dalrerel.cloudcoach.followup.viewmodel.FollowupFilterViewModel
import com.dalrerel.cloudcoach.followup.viewmodel.FollowupListViewModel
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.manager.AuthManager
import com.dalrerel.cloudcoach.project.adapter.FollowAdapter
import com.dalrerel.cloudcoach.project.model.FollowClassifyEntity
import com.dalrerel.cloudcoach.project.model.FollowDataEntity
import com.dalrerel.cloudcoach.project.view.CommentView
import com.dalrerel.cloudcoach.project.view.FollowUpAddView
import com.dalrerel.cloudcoach.project.view.FollowUpDetailsView
import com.dalrerel.cloudcoach.project.view.FollowUpView
import com.dalrerel.cloudcoach.project.view.PraiseView
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements many view interfaces so that one fragment instance can be handed as `this` to
 * FollowupListViewModel, FollowupFilterViewModel and FollowViewModel. The class and several
 * members (OnFilter, refreshData, listViewModel, bindDataCount, setFilterClass) are open, so a
 * subclass can override them.
 */
open class CommFollowupFragment : BaseFragment(), PageView<FollowDataEntity.ItemData>,
    RefreshListView<FollowClassifyEntity>, FollowUpView, LoadSucessView, LoadItemView<Any>,
    PraiseView, CommentView, FollowUpDetailsView, FollowUpAddView {
    /**
     * Backing field for listViewModel and null until that getter is first read. filterList,
     * OnFilter and onFollowDataSuccess read this field directly, so they do nothing through ?.
     * before it is set.
     */
    protected var followupListViewModel: FollowupListViewModel? = null
    /**
     * Built on first access, with the fragment passed in as its view. refreshComplete later asks
     * it for the classification at a picker index.
     */
    protected val filterViewModel: FollowupFilterViewModel by lazy {
        FollowupFilterViewModel(
            this
        )
    }

    protected val followViewModel by lazy {
        FollowViewModel(
            this
        )
    }

    /**
     * Lazy because requireActivity() throws before the fragment is attached; the first access is
     * in initView.
     */
    protected val adapter by lazy {
        FollowAdapter(
            requireActivity()
        )
    }

    protected var countView: TextView? = null

    /**
     * The constant order matches tab positions 0 to 4, which selectTab relies on.
     */
    enum class ViewType {
        DAY, WEEK, MONTH, YEAR, ALL
    }

    /**
     * Read in this class only by selectTab during initView, so a change made after initView does
     * not move the tab.
     */
    var viewType = ViewType.DAY

    protected var textClassifyName: TextView? = null
    protected var delButton: View? = null

    protected var filterSelectView: View? = null
    protected var listView: RecyclerView? = null
    protected var filterButton: Button? = null
    protected var filterImageView: ImageView?=null
    protected var addButton: Button? = null;

    override fun initView(v: View?, savedInstanceState: Bundle?) {
        //event register
        EventBus.getDefault().register(this)
        adapter.bindViewModel(followViewModel)
        textClassifyName = v?.findViewById(R.id.textClassifyName)
        filterSelectView = v?.findViewById(R.id.filterSelectView)

        delButton = v?.findViewById(R.id.delButton)
        filterImageView=v?.findViewById(R.id.filterImageView)
        listView = v?.findViewById(R.id.listView)
        addButton = v?.findViewById(R.id.addButton)
        filterButton = v?.findViewById(R.id.filterButton)
        countView = v?.findViewById(R.id.countView)
        textClassifyName = v?.findViewById(R.id.textClassifyName)
        delButton = v?.findViewById(R.id.delButton);
        val layoutManager = LinearLayoutManager(requireActivity())
        listView?.layoutManager = layoutManager
        listView?.adapter = adapter
        (getView()!!.findViewById(R.id.refreshLayout) as SmartRefreshLayout).setOnRefreshListener {
            listViewModel?.firstPage(true)
        }
        (getView()!!.findViewById(R.id.refreshLayout) as SmartRefreshLayout).setOnLoadMoreListener {
            listViewModel?.nextPage(true)
        }
        // Hands the current filter selection to the filter screen. OnFilter later replaces that
        // selection in place and reloads.
        filterButton?.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.SELECT_DATA_KEY, filterList)
            ActivityUtils.startActivity(bundle, FollowUpFilterActivity::class.java, 0, 0)
        }
        addButton?.setOnClickListener {
            ActivityUtils.startActivity(CommAddFollowupActivity::class.java, 0, 0)
        }
        listView?.addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
        // Clearing the text fires afterTextChanged with empty text, which resets class_id and
        // reloads the list.
        delButton?.setOnClickListener {
            textClassifyName?.setText("")
        }
        textClassifyName?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs on every text change, including setText from setFilterClass and the picker, so
            // each change of classification reloads. Empty text resets class_id to "". Non-empty
            // text keeps whatever class_id the caller set just before setText.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s.toString())) {

                    filterSelectView?.visibility = View.INVISIBLE

                    listViewModel?.class_id = ""

                    filterImageView?.setImageResource(R.mipmap.ch_weekly_filtrate_icon)
                } else {

                    filterSelectView?.visibility = View.VISIBLE

                    delButton?.visibility = View.VISIBLE

                    filterImageView?.setImageResource(R.mipmap.ch_weekly_filtrate_state_icon)
                }
                refreshData()
            }
        })

        // The add button is shown only when the user holds the "jurisdiction_follow_add"
        // permission.
        if (AuthManager.getInstance().hasAuth("jurisdiction_follow_add")) {
            addButton?.visibility = View.VISIBLE
        } else {
            addButton?.visibility = View.GONE
        }


        // Order matters: the tabs must exist before selectTab can pick one, and startLoad reads
        // selectedTabPosition, so it must come after selectTab.
        initTabs()
        selectTab()
        startLoad()
    }

    /**
     * Returns null until listViewModel has created the view model.
     */
    val filterList: ArrayList<FilterEntity>?
        get() = followupListViewModel?.selectFilterList

    /**
     * Clears and refills the existing list object instead of replacing it, then reloads. An empty
     * event list removes every filter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun OnFilter(onFilter : Event.OnFilter) {
        val list = onFilter.list
        followupListViewModel?.selectFilterList?.clear()
        followupListViewModel?.selectFilterList?.addAll(list)
        refreshData()
    }

    /**
     * Shows the shared loading dialog before asking the view model to refresh.
     */
    open fun refreshData() {
        LoadingDialog.getInstance(activity).show()
        listViewModel?.refresh()
    }

    /**
     * Ends any refresh or load-more animation still running when the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        (getView()!!.findViewById(R.id.refreshLayout) as SmartRefreshLayout).finishRefresh()
        (getView()!!.findViewById(R.id.refreshLayout) as SmartRefreshLayout).finishLoadMore()
    }

    /**
     * Creates the view model once per fragment, under a lock on the class object, which all
     * instances and subclasses share. Later reads return the same object. An override changes what
     * loads use, but the methods that read followupListViewModel directly still use the backing
     * field.
     */
    open val listViewModel: FollowupListViewModel?
        get() {
            synchronized(CommFollowupFragment::class.java) {
                if (followupListViewModel == null) followupListViewModel = FollowupListViewModel(this)
            }
            return followupListViewModel
        }

    /**
     * Selects the tab whose position equals viewType.ordinal; for example, MONTH (ordinal 2)
     * selects tab 2.
     */
    private fun selectTab() {
        when (viewType) {
            ViewType.DAY -> (getView()!!.findViewById(R.id.tabs) as TabLayout).getTabAt(0)?.select()
            ViewType.WEEK -> (getView()!!.findViewById(R.id.tabs) as TabLayout).getTabAt(1)?.select()
            ViewType.MONTH -> (getView()!!.findViewById(R.id.tabs) as TabLayout).getTabAt(2)
                ?.select()
            ViewType.YEAR -> (getView()!!.findViewById(R.id.tabs) as TabLayout).getTabAt(3)
                ?.select()
            ViewType.ALL -> (getView()!!.findViewById(R.id.tabs) as TabLayout).getTabAt(4)
                ?.select()
        }
    }

    /**
     * MODE_FIXED gives every tab an equal share of the width.
     */
    private fun initTabs() {
        (getView()!!.findViewById(R.id.tabs) as TabLayout).setTabMode(TabLayout.MODE_FIXED)
        (getView()!!.findViewById(R.id.tabs) as TabLayout).setSelectedTabIndicatorColor(
            (resources.getColor(
                R.color.green_text_contact_detail
            ))
        )
        // The titles mean today, this week, this month, this year and all, in the same order as
        // ViewType and the LOAD_* ranges.
        val tablist = arrayOf("今天", "本周", "本月", "本年", "全部")
        for (i in 0 until tablist.size) {
            val title = tablist[i]
            val tab = (getView()!!.findViewById(R.id.tabs) as TabLayout).newTab().setText(title)
            (getView()!!.findViewById(R.id.tabs) as TabLayout).addTab(tab)
        }
        (getView()!!.findViewById(R.id.tabs) as TabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // Any change of tab reloads from the first page. Tapping the tab that is already
            // selected only reaches onTabReselected, which does nothing.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                startLoad()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_followup_list_fragment
    }

    /**
     * Puts the status view into its loading state and then requests page one without the refresh
     * flag. If no tab is selected (position -1), no branch matches and loadRange keeps its
     * previous value.
     */
    override fun startLoad() {
        (getView()!!.findViewById(R.id.statusView) as StatusView).onLoad()
        // The tabs follow the LOAD_* order: the tab at position p loads range p + 1. For example, the
        // "本周" tab at position 1 loads LOAD_WEEK (2).
        when ((getView()!!.findViewById(R.id.tabs) as TabLayout).selectedTabPosition) {
            0 -> listViewModel?.loadRange = FollowupListViewModel.LOAD_TODAY
            1 -> listViewModel?.loadRange = FollowupListViewModel.LOAD_WEEK
            2 -> listViewModel?.loadRange = FollowupListViewModel.LOAD_MONTH
            3 -> listViewModel?.loadRange = FollowupListViewModel.LOAD_YEAR
            4 -> listViewModel?.loadRange = FollowupListViewModel.LOAD_ALL
        }
        listViewModel?.firstPage(false)
    }

    /**
     * Sets the range the same way as startLoad but does not request a page itself. autoRefresh
     * plays the pull animation and fires the refresh listener from initView, which calls
     * firstPage(true).
     */
    fun refresh() {
        when ((getView()!!.findViewById(R.id.tabs) as TabLayout).selectedTabPosition) {
            0 -> listViewModel?.loadRange = FollowupListViewModel.LOAD_TODAY
            1 -> listViewModel?.loadRange = FollowupListViewModel.LOAD_WEEK
            2 -> listViewModel?.loadRange = FollowupListViewModel.LOAD_MONTH
            3 -> listViewModel?.loadRange = FollowupListViewModel.LOAD_YEAR
            4 -> listViewModel?.loadRange = FollowupListViewModel.LOAD_ALL
        }
        (getView()!!.findViewById(R.id.refreshLayout) as SmartRefreshLayout).autoRefresh()
    }

    override fun onLoadFail(msg: String?) {
    }

    /**
     * Shows the message and stops both animations, so a failed page request does not leave a
     * spinner running.
     */
    override fun onFail(msg: String?) {
        ToastUtils.alert(requireActivity(), msg)
        (getView()!!.findViewById(R.id.refreshLayout) as SmartRefreshLayout).finishLoadMore(true)
        (getView()!!.findViewById(R.id.refreshLayout) as SmartRefreshLayout).finishRefresh(true)
    }

    override fun refreshFail(msg: String?) {
    }

    override fun loadFail(msg: String?) {
        ToastUtils.alert(requireActivity(), msg)
    }

    override fun loadComplete(date: Any?) {
    }

    override fun onFollowFail(msg: String?) {
    }

    /**
     * A null list counts as success, not empty. Load-more stays enabled only when hasNextPage is
     * exactly 1; any other value, including null, disables it.
     */
    override fun onFirstPageSuccess(list: List<FollowDataEntity.ItemData>?) {
        (getView()!!.findViewById(R.id.refreshLayout) as SmartRefreshLayout).finishRefresh(true)
        bindDataCount()
        if (list != null && list.isEmpty()) {
            (getView()!!.findViewById(R.id.statusView) as StatusView).onEmpty()
        } else {
            (getView()!!.findViewById(R.id.statusView) as StatusView).onSuccess()
        }
        if (listViewModel?.hasNextPage==1) {
            (getView()!!.findViewById(R.id.refreshLayout) as SmartRefreshLayout).setEnableLoadMore(true)
        } else {
            (getView()!!.findViewById(R.id.refreshLayout) as SmartRefreshLayout).setEnableLoadMore(false)
        }
        // Replaces the whole list and scrolls back to the top.
        adapter.dataList = list
        listView?.smoothScrollToPosition(0)
        // When the view model reports readCacheData, an automatic refresh follows, which reaches
        // firstPage(true) through the refresh listener.
        if (listViewModel?.readCacheData == true) {
            (getView()!!.findViewById(R.id.refreshLayout) as SmartRefreshLayout).autoRefresh()
        }
    }

    open fun bindDataCount() {
        // For example, a dataCount of "12" shows 跟进数:12.
        countView?.text = "跟进数:" + listViewModel?.dataCount
    }

    open fun setFilterClass(classifyBean: FollowClassifyEntity?) {
        // class_id is set before the text so that the reload fired by the text watcher already
        // uses the new id. A null bean clears both, which also hides the selection row.
        listViewModel?.class_id = classifyBean?.id ?: ""
        textClassifyName?.setText(classifyBean?.name ?: "")
    }

    override fun onUpPageSuccess(list: List<FollowDataEntity.ItemData>?) {
    }

    /**
     * Copies the shown rows and appends the new page into a fresh list; for example, 20 shown plus
     * 10 new gives 30. A null or empty page leaves the rows unchanged but still updates load-more.
     */
    override fun onNextPageSuccess(list: List<FollowDataEntity.ItemData>?) {
        (getView()!!.findViewById(R.id.refreshLayout) as SmartRefreshLayout).finishLoadMore(true)
        if (list != null && !list.isEmpty()) {
            val dataList = ArrayList<FollowDataEntity.ItemData?>()
            if (adapter.dataList != null) {
                dataList.addAll(adapter.dataList!!)
            }
            dataList.addAll(list)
            adapter.dataList = dataList
        }
        if ( listViewModel?.hasNextPage==1) {
            (getView()!!.findViewById(R.id.refreshLayout) as SmartRefreshLayout).setEnableLoadMore(true)
        } else {
            (getView()!!.findViewById(R.id.refreshLayout) as SmartRefreshLayout).setEnableLoadMore(false)
        }
    }

    override fun refreshComplete(list: List<FollowClassifyEntity?>?) {
        // A null entry becomes "", so the titles keep the same positions as the incoming list, and
        // options1 indexes both.
        var titleList = ArrayList<String>()
        list?.forEach {
            titleList?.add(it?.name ?: "")
        }

        val pvOptions = OptionsPickerBuilder(requireActivity()) { options1, option2, options3, v ->
            filterSelectView?.visibility = View.VISIBLE
            val classifyBean = filterViewModel?.getFilterData(options1)
            // Sets class_id before the text for the same reason as setFilterClass, so the reload
            // uses the chosen classification.
            listViewModel?.class_id = classifyBean?.id ?: ""
             textClassifyName?.setText(classifyBean?.name)
         }
             .setContentTextSize(24)
             .setLineSpacingMultiplier(2f)
             .build<Any?>()
         pvOptions.setPicker(titleList)
         pvOptions.show()
    }

    override fun loadDepartSuccess(list: List<FollowDataEntity.ItemData>?) {
    }

    override fun loadPushComplete(msg: String?) {
    }

    override fun loadSucessComplete(msg: String?) {
    }

    /**
     * The id search runs on the calling thread and the change is applied on the main thread. If several
     * items share the id, the last match is replaced; with no match (-1) nothing changes.
     */
    private fun replaceItem(item: FollowDataEntity.ItemData?) {
        Observable.just(item).map { t ->
            var index = -1
            adapter.dataList?.forEachIndexed { i, itemData ->
               if(itemData?.id==t?.id){
                   index = i
               }
            }
            // For example, for ids [a, b, a] and t.id = a, the loop leaves index at 2.
            return@map index
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(object :RxSubscriber<Int>() {
            override fun _onError(e: String?) {
            }

            override fun _onNext(index: Int?) {
                var i = index ?: -1
                // Checks the id again at index i because the list can change between the search
                // and this main-thread callback; a mismatch skips the replacement.
                if(i!=-1 && adapter.dataList?.getOrNull(i)?.id == item?.id){
                    adapter.dataList?.removeAt(i)
                    item?.let { adapter.dataList?.add(i, it) }
                    adapter.notifyItemChanged(i)
                }
            }

        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverUpdate(onUpdateProjectFollowRecord:Event.OnUpdateProjectFollowRecord) {
        // Patches a single row in place instead of reloading the list.
        replaceItem(onUpdateProjectFollowRecord.item)
    }

    override fun onFollowDel(msg: String?) {
    }

    override fun onFollowDelSuccess(t: String?) {
        // After a successful delete, the list is reloaded through the pull-to-refresh path.
        refresh()
    }

    override fun onFollowDelFail(msg: String?) {
        AppManager.showCommDialogMessage(requireActivity(),msg)
    }



    override fun onFollowDataSuccess(t: FollowDataEntity.ItemData?) {
        // Reloads page one through the backing field; nothing happens if the view model has not
        // been created.
        followupListViewModel?.firstPage(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverAddFollowRecord(onAddProjectFollowRecord:Event.OnAddProjectFollowRecord ) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverDelFollowRecord(onDelProjectFollowRecord:Event.OnDelProjectFollowRecord) {
        // Looks for the first row whose id matches and emits its index, or -1 when no row matches
        // or the list is empty.
        RxHelper.handleObservable(Observable.just(onDelProjectFollowRecord.id),this)!!.flatMap { s ->
            val count = adapter.itemCount
            if (count > 0) {
                for (i in 0 until count) {
                    if ((adapter.dataList?.get(i)?.id == onDelProjectFollowRecord.id)) {
                        return@flatMap Observable.just(i)
                    }
                }
            }
            Observable.just(-1)
        }. subscribe(object : RxSubscriber<Int?>() {
            override fun _onNext(t: Int?) {
                if (t != -1) {
                    adapter.dataList?.removeAt(t ?: 0)
                    adapter.notifyItemRemoved(t ?: 0)
                    // Keeps the count label in step without a reload; for example, "12" becomes
                    // "11".
                    listViewModel?.dataCount =
                        (listViewModel?.dataCount?.toInt()?.minus(
                            1
                        )).toString()
                    bindDataCount()
                    // Switches the status view to its empty state when the last row has been
                    // removed.
                    if(adapter.dataList!=null&&adapter.dataList!!.size < 1){
                        (getView()!!.findViewById(R.id.statusView) as StatusView).onEmpty()
                    }
                }
            }

            override fun _onError(e: String?) {
            }

        })
    }

    /**
     * Praise, comment and add results all reload the whole list on success and show the message as
     * a toast on failure.
     */
    override fun onPraiseSuccess(response: FollowDataEntity.ItemData?) {
        refresh()
    }

    override fun onPraiseFail(message: String?) {
        ToastUtils.alert(requireActivity(), message)
    }

    override fun onCommentSuccess(t: FollowDataEntity.ItemData?) {
        refresh()
    }

    override fun onCommentFail(message: String?) {
        ToastUtils.alert(requireActivity(), message)
    }

    override fun onFollowAddSuccess(t: FollowDataEntity.ItemData?) {
        refresh()
    }

    override fun onFollowAddFail(msg: String?) {
        ToastUtils.alert(requireActivity(),msg)
    }




}
