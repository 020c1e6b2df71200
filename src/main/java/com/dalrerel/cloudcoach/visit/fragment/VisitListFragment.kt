/*
 * Shows a paged list of visits for a chosen date range, with a tab row (day, week, month, year,
 * all), a collapsible calendar header and a separate filter screen. Tab changes, calendar changes,
 * filter results and the EventBus events each set the range or filter on the VisitListViewModel
 * and ask it for the first page or a refresh. The view model answers through the refresh and load
 * callbacks, which feed bindData, and bindData fills the status counts and the adapter. The
 * header's expanded state is shared by the tab, scroll and animation code through
 * isExpandDateView.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.nineoldandroids.animation.ValueAnimator
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseListActivity
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.visit.activity.VisitAddActivity
import com.dalrerel.cloudcoach.visit.activity.VisitFilterActivity
import com.dalrerel.cloudcoach.visit.adapter.VisitAdapter
import com.dalrerel.cloudcoach.visit.model.VisitListDataEntity
import com.dalrerel.cloudcoach.visit.viewmodel.VisitListViewModel
import com.dalrerel.cloudcoach.visit.widget.calendarview.CalendarView
import com.dalrerel.cloudcoach.visit.widget.calendarview.DateChangeListener
import com.dalrerel.cloudcoach.widget.SmallTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.Serializable
import java.util.Calendar
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_visit.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class VisitListFragment : BaseFragment(), RefreshItemView<VisitListDataEntity>, LoadItemView<VisitListDataEntity> {

    /**
     * Declared in tab order: initView selects the tab whose index matches the constant's position,
     * so DAY is tab 0 and ALL is tab 4.
     */
    enum class ViewType {
        DAY, WEEK, MONTH, YEAR, ALL
    }

    /**
     * Read only once, in initView, so it has to be set before the view is created to change the
     * first tab.
     */
    var viewType = ViewType.DAY
    /**
     * When it equals "yes", initView loads every visit (range 0 to Long.MAX_VALUE) instead of
     * calling startLoad; the value is also passed to the adapter.
     */
    var isResource: String? = null
    /**
     * After binding, refresh() triggers the layout's auto refresh, whose listener calls firstPage,
     * so a completed load is followed by another first-page request.
     */
    override fun loadComplete(t: VisitListDataEntity?) {
        bindData(t)
        refresh()
    }

    /**
     * Assigned in initView through getViewModelMethod; calls made on it with ?. before then do
     * nothing.
     */
    protected var visitListViewModel: VisitListViewModel? = null

    /**
     * Both indicators are finished because this one callback ends either a pull-down refresh or a
     * load-more request.
     */
    override fun refreshComplete(t: VisitListDataEntity?) {
        refreshLayout.finishRefresh(true)
        refreshLayout.finishLoadMore(true)
        bindData(t)
    }

    /**
     * Called by both completion callbacks; it also dismisses the loading dialog that refreshData
     * shows.
     */
    private fun bindData(t: VisitListDataEntity?) {
        LoadingDialog.getInstance().dismiss()

        // Each caption is followed by its count in a fixed color, parsed as HTML, for the prepare,
        // complete and delay counts.
        readCount?.text= Html.fromHtml(requireActivity().getString(R.string.visit_ready_status_caption) + "&nbsp<font color=#1894eb>" + t?.prepare + "</font>")
        completeCount?.text = Html.fromHtml(requireActivity().getString(R.string.visit_complete_status_caption)+"&nbsp<font color=#42bd5f>" + t?.complete+"</font>")
        timeCount?.text = Html.fromHtml(requireActivity().getString(R.string.visit_timeout_status_caption)+"&nbsp<font color=#FF9100>"+t?.delay+"</font>")
        // A non-empty result replaces the list when the view model is on its first page and is
        // appended otherwise; an empty first page shows the empty state, while an empty later page
        // leaves the list as it is.
        if ((t?.list?.size ?: 0) > 0) {
            if (visitListViewModel?.isFirst == true) {
                adapter.dataList = t?.list
            } else {
                // The !! holds because the size check above is only above zero when list is
                // non-null.
                adapter.dataList?.addAll(t?.list!!)
                adapter.notifyDataSetChanged()
            }
            statusView?.onSuccess()
        } else {
            if (visitListViewModel?.isFirst == true) {
                statusView?.onEmpty()
            }
        }

        // Lets a hosting list activity update its filter button once data has arrived; the cast
        // assumes the view model is a CommFilterViewModel.
        if (activity is BaseListActivity) {
            (activity as BaseListActivity).onLoadDataEnd(filterView, getViewModelMethod() as CommFilterViewModel)
        }
    }

    /**
     * Shows the failure state, then auto refreshes, which asks for the first page again through
     * the refresh listener.
     */
    override fun loadFail(t: String?) {
        statusView.onFail()
        refresh()
    }

    /**
     * Ends both indicators as failed and shows the error text in a dialog; the current list is
     * kept.
     */
    override fun refreshFail(t: String?) {
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        AppManager.showCommDialogMessage(activity, t)
    }

    /**
     * Setup order matters: the view model is fetched before the listeners that use it, and the tab
     * listener is attached before the tabs are added and selected so those selections reach it.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        statusView.bindView(this)

        manager = LinearLayoutManager(context)
        manager?.orientation = RecyclerView.VERTICAL
        dataListView.setLayoutManager(manager)
        addButton.setOnClickListener {
            ActivityUtils.startActivity(VisitAddActivity::class.java, 0, 0)
        }
        // Registers this fragment so the three @Subscribe methods below receive visit events.
        EventBus.getDefault().register(this)
        visitListViewModel = getViewModelMethod()
        val tabTitle = resources.getStringArray(R.array.visit_title)

        // A calendar change resets the host's filter button, updates the caption, stores the new
        // range in the view model and reloads from the first page.
        calendarView.addDateChangeListener(object : DateChangeListener {
            override fun onDateChange(startTime: Long, endTime: Long) {
                if (activity is BaseListActivity) {
                    (activity as BaseListActivity).resetFilterButton(filterView, getViewModelMethod() as CommFilterViewModel)
                }
                calendarView.setDateCaption(startTime, endTime)
                visitListViewModel?.startTime = startTime
                visitListViewModel?.endTime = endTime
                refreshData()
            }
        })
        // Every selection clears isShowAllData first; tabs 0 to 2 make sure the header is expanded
        // and switch the calendar style, tab 3 collapses it and uses the current year's range, and
        // tab 4 collapses it and asks for everything.
        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (activity is BaseListActivity) {
                    (activity as BaseListActivity).resetFilterButton(filterView, getViewModelMethod() as CommFilterViewModel)
                }
                isShowAllData = false
                when (tab.position) {
                    0 -> {
                        if (!isExpandDateView) {
                            expandOrHideDateView()
                        }
                        calendarView.setViewStyle(CalendarView.Companion.DAY_STYLE)
                    }
                    1 -> {
                        if (!isExpandDateView) {
                            expandOrHideDateView()
                        }
                        calendarView.setViewStyle(CalendarView.Companion.WEEK_STYLE)
                    }
                    2 -> {
                        if (!isExpandDateView) {
                            expandOrHideDateView()
                        }
                        calendarView.setViewStyle(CalendarView.Companion.MONTH_STYLE)
                    }
                    3 -> {
                        if (isExpandDateView) {
                            expandOrHideDateView()
                        }
                        visitListViewModel?.startTime = DateUtils.getTimesYearMorning(Calendar.getInstance()!!)
                        visitListViewModel?.endTime = DateUtils.getTimesYearNight(Calendar.getInstance()!!)
                    }
                    4 -> {
                        isShowAllData = true
                        if (isExpandDateView) {
                            expandOrHideDateView()
                        }
                        // The range 0 to Long.MAX_VALUE covers every timestamp, and isShowAllData
                        // stops scrolling from reopening the header.
                        visitListViewModel?.startTime = 0
                        visitListViewModel?.endTime = Long.MAX_VALUE
                    }
                }
                refreshData()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        // Tabs are added in the order of the visit_title array; the positions used in
        // onTabSelected and in the viewType switch below depend on that order.
        for (i in 0 until tabTitle.size) {
            tab.addTab(tab.newTab().setText(tabTitle[i]))
        }
        when (viewType) {
            ViewType.DAY -> {
                tab.getTabAt(0)?.select()
            }
            ViewType.WEEK -> {
                tab.getTabAt(1)?.select()
            }
            ViewType.MONTH -> {
                tab.getTabAt(2)?.select()
            }
            ViewType.YEAR -> {
                tab.getTabAt(3)?.select()
            }
            ViewType.ALL -> {
                tab.getTabAt(4)?.select()
            }
        }
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        // These run after the tab selection above. Except for the year and all views, they replace
        // whatever range that selection set with today's start and end.
        if (viewType != ViewType.YEAR && viewType != ViewType.ALL) {
            visitListViewModel?.startTime = DateUtils.getTimesMorning(calendar!!)
            visitListViewModel?.endTime = DateUtils.getTimesNight(calendar!!)
        }
        // Keeps the header in step with scrolling unless all data is shown: reaching the top
        // expands it, and scrolling down collapses it, as does scrolling up while the first
        // visible item is at position 1.
        dataListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(-1) is false only when the list is already at its top.
                if (!recyclerView.canScrollVertically(-1)) {
                    Log.d("***********", "滚动到头部")
                    if (!isExpandDateView && !isShowAllData) {
                        expandOrHideDateView()
                    }
                } else if (!recyclerView.canScrollVertically(1)) {
                    Log.d("***********", "滚动到底部")
                } else if (dy < 0) {
                    val linearLayoutManager = recyclerView.getLayoutManager() as LinearLayoutManager?
                    val index = linearLayoutManager!!.findFirstVisibleItemPosition()
                    if (index == 1 && isExpandDateView && !isShowAllData) {
                        expandOrHideDateView()
                    }
                } else {
                    if (dy > 0) {
                        Log.d("***********", "向上滚动")
                        if (isExpandDateView && !isShowAllData) {
                            expandOrHideDateView()
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }

        })
        // First use of the lazy adapter, so it is created here, after the fragment is attached.
        dataListView.setAdapter(adapter)
        adapter.isResource = isResource
        // Pull-down restarts at the first page; pulling up at the end asks for the next page.
        refreshLayout.setOnRefreshListener {
            visitListViewModel?.firstPage()
        }
        refreshLayout.setOnLoadMoreListener {
            visitListViewModel?.nextPage()
        }

        // Sends the current filter data and list ids to the filter screen; its result comes back
        // to onActivityResult under REQUEST_FILTER.
        filterView.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(
                Constants.FILTER_DATA_KEY,
                getViewModelMethod().filterData as Serializable?
            )
            bundle.putString(Constants.DATA_KEY, getViewModelMethod().listIds)
            val iFilter = Intent()
            iFilter.putExtras(bundle)
            iFilter.setClass(requireActivity(), VisitFilterActivity::class.java)
            startActivityForResult(iFilter, REQUEST_FILTER)
        }
        if (isResource=="yes"){
            isShowAllData = true
            visitListViewModel?.startTime = 0
            visitListViewModel?.endTime = Long.MAX_VALUE
            refreshData()
        }else{
            startLoad()
        }
        // Retries the initial load from the failure state.
        reloadButton.setOnClickListener {
            startLoad()
        }
    }

    /**
     * Creates the view model on first call and returns the cached one afterwards; open so a
     * subclass can supply its own.
     */
    open fun getViewModelMethod(): VisitListViewModel {
        if (visitListViewModel == null) {
            visitListViewModel =
                VisitListViewModel(this)
        }
        return visitListViewModel ?: VisitListViewModel(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_visit
    }

    fun onClick() {
    }

    var manager: LinearLayoutManager? = null
    /**
     * Lazy because requireActivity only works once the fragment is attached.
     */
    private val adapter by lazy { VisitAdapter(requireActivity()) }

    /**
     * Shows the loading state and requests the first page; bindData or loadFail later replace that
     * state.
     */
    override fun startLoad() {
        statusView.onLoad()
        visitListViewModel?.firstPage()
    }

    // Toggles the date header by animating its height between 0 and its measured height
    private fun expandOrHideDateView() {
        // The flag is flipped first, so it already names the target state while the animation
        // runs.
        isExpandDateView = !isExpandDateView
        // The height is measured once and cached; it stays 0 while the header has not been laid
        // out yet.
        if (dateViewHeight == 0) {
            dateViewHeight = dateView.getHeight()
        }
        if (dateViewHeight == 0) {
            // Without a height the header is shown or hidden directly instead of animated.
            dateView.visibility = if (isExpandDateView) View.VISIBLE else View.GONE
            return
        }
        val valueAnimator: ValueAnimator
        if (isExpandDateView) {
            // With a cached height of 240, expanding animates the height from 0 to 240 and
            // collapsing from 240 to 0, over 300 ms.
            valueAnimator = ValueAnimator.ofFloat(0f, dateViewHeight.toFloat())
        } else valueAnimator = ValueAnimator.ofFloat(dateViewHeight.toFloat(), 0f)
        valueAnimator.setInterpolator(AccelerateDecelerateInterpolator())
        valueAnimator.setDuration(300)
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                val curVal = (animation?.getAnimatedValue() as Float)
                // The cast needs the header's parent to be a LinearLayout.
                val param = dateView.layoutParams as LinearLayout.LayoutParams
                param.height = curVal.toInt()
                dateView.requestLayout()
            }
        })
        valueAnimator.start()
    }

    /**
     * Starts true because the header begins expanded.
     */
    private var isExpandDateView = true
    /**
     * Set only while the all-data view is in use; it blocks every scroll-driven header toggle.
     */
    private var isShowAllData = false
    private var dateViewHeight: Int = 0

    /**
     * All three event handlers run on the main thread and simply make the view model refresh the
     * current list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateVisitSuccess(event: Event.OnUpdateVisitSuccess) {
        Log.d("****************", "OnUpdateVisitSuccess" + id)
        visitListViewModel?.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddVisitSuccess(event: Event.OnAddVisitSuccess) {
        Log.d("****************", "OnAddVisitSuccess" + id)
        visitListViewModel?.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDelVisitSuccess(event: Event.OnDelVisit) {
        Log.d("****************", "onDelVisitSuccess" + id)
        visitListViewModel?.refresh()
    }

    /**
     * autoRefresh runs the refresh listener set in initView, which calls firstPage.
     */
    private fun refresh() {
        refreshLayout?.autoRefresh()
    }

    /**
     * Results other than OK are ignored, and an OK result without filter data leaves the current
     * filter unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_FILTER -> {
                val filterData = data?.extras?.get(Constants.FILTER_DATA_KEY)
                if (filterData != null) {
                    // The extra is cast to a map of maps of CommSelectMultistage, the same shape
                    // that was sent to the filter screen.
                    getViewModelMethod().setFilterData(filterData as HashMap<String, HashMap<String, CommSelectMultistage>>)
                    refreshData()
                }
            }
        }
    }

    /**
     * Shows a loading dialog that bindData dismisses, makes sure the view model exists, then
     * restarts at the first page.
     */
    private fun refreshData() {
        LoadingDialog.getInstance(this.activity).show()
        getViewModelMethod()
        visitListViewModel?.firstPage()
    }

    companion object {
        /**
         * Request code used when opening the filter screen, matched in onActivityResult.
         */
        const val REQUEST_FILTER = 1

    }
}
