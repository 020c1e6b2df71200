/*
 * Shows a paged, searchable list of recharge cards split across four tabs, with pull-to-refresh
 * and load-more. Tab choice, search text and EventBus filter events all write their settings into
 * one lazily created RechargeCardListViewModel and then request the first page. The view model
 * reports back through the PageView callbacks, which fill the adapter and switch the StatusView
 * between loading, empty and success. initView must run first, since it registers for events,
 * builds the tabs, selects the starting tab and starts the first load.
 */
package com.dalrerel.cloudcoach.rechargecard.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.rechargecard.activity.RechargeCardDetailActivity
import com.dalrerel.cloudcoach.rechargecard.adapter.RechargeCardListAdapter
import com.dalrerel.cloudcoach.rechargecard.model.RechargeCardListDataEntity
import com.dalrerel.cloudcoach.rechargecard.viewmodel.RechargeCardListViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Open so subclasses can replace listViewModel or OnFilter while keeping the tab, search and
 * paging wiring.
 */
open class CommRechargeCardFragment: BaseFragment(),PageView<RechargeCardListDataEntity.DataDTO.ListDTO> {
    protected  var rechargeCardListViewModel: RechargeCardListViewModel? = null
    /**
     * Picks the tab that selectTab opens, so it must be set before initView runs; it defaults to
     * the first tab.
     */
    var viewType: ViewType = ViewType.MORE

    /**
     * Declaration order matches tab positions 0 to 3 in selectTab.
     */
    enum class ViewType {
        MORE, SUBMIT, REVIEW, AUDITED
    }

    /**
     * Created on first use, so requireActivity is only called once the fragment is attached.
     */
    protected val adapter: RechargeCardListAdapter by lazy { RechargeCardListAdapter(requireActivity()) }
    protected var auditListView: RecyclerView? = null
    override fun getLayoutId(): Int {
        return R.layout.ch_comm_rechargecard_list_fragment
    }
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        auditListView = view?.findViewById(R.id.approvalListView)
        val manager = LinearLayoutManager(requireActivity())
        auditListView?.setLayoutManager(manager)
        auditListView?.setAdapter(adapter)
        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // A position past the end of dataList would throw here; a null element leaves the
                // id extra null.
                val list: RechargeCardListDataEntity.DataDTO.ListDTO? = adapter.dataList?.get(position)
                // adapter.index holds the selected tab position, so rows on tab 0 open nothing and
                // rows on tabs 1 to 3 open the detail screen with the row id.
                if (adapter.index != 0) {
                    val bundle = Bundle()
                    bundle.putString(Constants.CLOCK_ID, list?.id)
                    ActivityUtils.startActivity(bundle, RechargeCardDetailActivity::class.java, 0, 0)
                }
            }
        })
        //下拉刷新
        this.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener {
            listViewModel?.firstPage(true)
        }
        //上拉加载更多
        this.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnLoadMoreListener {
            listViewModel?.nextPage(true)
        }
        this.view?.findViewById<EditText>(R.id.editSearch)!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    this@CommRechargeCardFragment.view?.findViewById<ImageView>(R.id.deleteButton)!!.setVisibility(View.VISIBLE)
                } else {
                    this@CommRechargeCardFragment.view?.findViewById<ImageView>(R.id.deleteButton)!!.setVisibility(View.GONE)
                }
                // Every edit, including clearing the box, resets paging and reloads from the first
                // page with the new keyword.
                listViewModel?.keywords = s.toString()
                listViewModel?.firstPage(true)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        this.view?.findViewById<ImageView>(R.id.deleteButton)!!.setOnClickListener {
            // Setting empty text fires afterTextChanged, which hides this button and reloads with
            // no keyword.
            this.view?.findViewById<EditText>(R.id.editSearch)!!.setText("")
        }
        auditListView?.addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
        initTabs()
        // The tab listener is added in initTabs before this call, so a non-first viewType fires
        // onTabSelected, which sets adapter.index and loads. The first added tab is already
        // selected, so MORE only triggers a reselect, which does nothing.
        selectTab()
        startLoad()
    }

    override fun onPause() {
        super.onPause()
        // Stops any refresh or load-more spinner still running, since its result callback may not
        // arrive while paused.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore()
    }

    private fun selectTab() {
        when (viewType) {
            ViewType.MORE -> view?.findViewById<TabLayout>(R.id.tabs)!!.getTabAt(0)?.select()
            ViewType.SUBMIT -> view?.findViewById<TabLayout>(R.id.tabs)!!.getTabAt(1)?.select()
            ViewType.REVIEW -> view?.findViewById<TabLayout>(R.id.tabs)!!.getTabAt(2)?.select()
            ViewType.AUDITED -> view?.findViewById<TabLayout>(R.id.tabs)!!.getTabAt(3)?.select()
        }
    }

    private fun initTabs() {
        view?.findViewById<TabLayout>(R.id.tabs)!!.setTabMode(TabLayout.MODE_FIXED)
        view?.findViewById<TabLayout>(R.id.tabs)!!.setSelectedTabIndicatorColor(resources.getColor(R.color.green_text_contact_detail))
        // Four titles, one per ViewType in the same order.
        val titles = arrayOf("全部", "我提交的", "待我审核", "已审核")
        for (title in titles) {
            view?.findViewById<TabLayout>(R.id.tabs)!!.newTab().setText(title)
                .let { view?.findViewById<TabLayout>(R.id.tabs)!!.addTab(it) }
        }
        view?.findViewById<TabLayout>(R.id.tabs)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The adapter keeps the tab position so row clicks can tell which tab they came
                // from.
                adapter.index = tab!!.position
                startLoad()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })
    }

    val filterList: ArrayList<FilterEntity>?
        get() = rechargeCardListViewModel?.filterList

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun OnFilter(event: Event.OnFilter) {
        val list = event.list
        // Replaces the filter contents in place. If the view model does not exist yet, both calls
        // are skipped and the event's filters are lost.
        rechargeCardListViewModel?.filterList?.clear()
        rechargeCardListViewModel?.filterList?.addAll(list)
        LoadingDialog.getInstance(activity).show()
        listViewModel?.firstPage(true)
    }

    fun loadList() {
        listViewModel?.firstPage(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnUpdateRechargeCardList(event: Event.OnUpdateRechargeCardList) {
        listViewModel?.firstPage(true)
    }

    /**
     * Created lazily with this fragment as its PageView, so results come back to the callbacks
     * below. The lock on the class object ensures that concurrent first reads create only one
     * instance.
     */
    open val listViewModel: RechargeCardListViewModel?
        get() {
            synchronized(CommRechargeCardFragment::class.java) {
                if (rechargeCardListViewModel == null) {
                    rechargeCardListViewModel = RechargeCardListViewModel(this)
                }
            }
            return rechargeCardListViewModel
        }

    override fun startLoad() {
        view?.findViewById<StatusView>(R.id.statusView)!!.onLoad()
        val selectedTabPosition = view?.findViewById<TabLayout>(R.id.tabs)!!.getSelectedTabPosition()
        // Maps tab position to load range, for example position 2 gives LOAD_REVIEW. A position of
        // -1, meaning no tab is selected, leaves the previous range in place.
        when (selectedTabPosition) {
            0 -> listViewModel?.loadRange = RechargeCardListViewModel.LOAD_MORE
            1 -> listViewModel?.loadRange = RechargeCardListViewModel.LOAD_SUBMIT
            2 -> listViewModel?.loadRange = RechargeCardListViewModel.LOAD_REVIEW
            3 -> listViewModel?.loadRange = RechargeCardListViewModel.LOAD_AUDITED
        }
        listViewModel?.firstPage(true)
    }

    fun refresh() {
        val selectedTabPosition = view?.findViewById<TabLayout>(R.id.tabs)!!.getSelectedTabPosition()
        when (selectedTabPosition) {
            0 -> listViewModel?.loadRange = RechargeCardListViewModel.LOAD_MORE
            1 -> listViewModel?.loadRange = RechargeCardListViewModel.LOAD_REVIEW
            2 -> listViewModel?.loadRange = RechargeCardListViewModel.LOAD_AUDITED
        }
        // autoRefresh triggers the refresh listener from initView, which requests the first page
        // with the range set here.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.autoRefresh()
    }

    override fun onFail(t: String?) {
        ToastUtils.alert(requireActivity(), t)
        // On failure, any rows already shown stay visible. The empty state appears only when there
        // is nothing to show.
        if (adapter.dataList.isNullOrEmpty()) {
            view?.findViewById<StatusView>(R.id.statusView)!!.onEmpty()
        } else {
            view?.findViewById<StatusView>(R.id.statusView)!!.onSuccess()
        }
        // Both spinners are finished because the failed request could have come from either
        // gesture.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore(true)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(true)
    }

    override fun onFirstPageSuccess(t: MutableList<RechargeCardListDataEntity.DataDTO.ListDTO>?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(true)
        if (t == null || t.isEmpty()) {
            view?.findViewById<StatusView>(R.id.statusView)!!.onEmpty()
        } else {
            view?.findViewById<StatusView>(R.id.statusView)!!.onSuccess()
        }
        // Replaces the rows with a copy of the page. A null page passes null to the adapter.
        adapter.setDataList(t?.toList())
        // A new first page always starts at the top, even when the list was scrolled.
        auditListView?.smoothScrollToPosition(0)
    }

    /**
     * Required by PageView. This list does nothing with this callback, onUpPageSuccess or
     * loadDepartSuccess.
     */
    override fun onLoadFail(t: String?) {

    }

    override fun onUpPageSuccess(t: MutableList<RechargeCardListDataEntity.DataDTO.ListDTO>?) {

    }

    override fun onNextPageSuccess(t: MutableList<RechargeCardListDataEntity.DataDTO.ListDTO>?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore(true)
        // A null or empty page only stops the spinner and leaves the rows unchanged.
        if (t != null && !t.isEmpty()) {
            // Builds a new list rather than changing the adapter's own one, so 20 existing rows
            // plus a 10-row page give a 30-row list.
            val list: MutableList<RechargeCardListDataEntity.DataDTO.ListDTO?> = java.util.ArrayList()
            val dataList = adapter.dataList
            if (dataList != null) {
                list.addAll(dataList)
            }
            list.addAll(t)
            adapter.setDataList(list)
        }
    }

    override fun loadDepartSuccess(t: MutableList<RechargeCardListDataEntity.DataDTO.ListDTO>?) {

    }

}
