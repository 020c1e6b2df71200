/*
 * Shows a refreshable list of visits split into three tabs, each showing one of the three lists
 * held by the last RelationVisitEntity received. initView builds the tabs from a string array and
 * wires pull-to-refresh, the reload button and tab selection. Loading goes through
 * detailVisitListViewModel, and results come back through refreshComplete or refreshFail.
 * refreshComplete stores the entity in data, writes the counts into the tab titles and redraws the
 * selected tab, while a tab switch only re-reads data without a new request. EventBus visit add or
 * update events, and the fragment becoming visible again, trigger another refresh.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.visit.adapter.VisitAdapter
import com.dalrerel.cloudcoach.visit.model.RelationVisitEntity
import com.dalrerel.cloudcoach.visit.model.VisitListEntity
import com.dalrerel.cloudcoach.visit.viewmodel.DetailVisitListViewModel
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements RefreshItemView so the view model can report a loaded RelationVisitEntity or an error
 * message back to this fragment.
 */
open class DetailVisitListFragment : BaseFragment(), RefreshItemView<RelationVisitEntity> {
    /**
     * Read only in initView: when true the top_title_view is GONE, otherwise VISIBLE, so it must
     * be set before the view is created.
     */
    var isClientDetail = false

    /**
     * The base initViewModel leaves this null, and refresh uses a safe call, so refreshing does
     * nothing until an override assigns it.
     */
    protected var detailVisitListViewModel: DetailVisitListViewModel? = null
    /**
     * Lazy, so requireActivity is first called when initView attaches the adapter, by which time
     * the fragment has an activity.
     */
    private val adapter: VisitAdapter by lazy {
        VisitAdapter(
            requireActivity()
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.visit_detail_list
    }

    override fun refreshComplete(t: RelationVisitEntity?) {
        data = t
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
        // Each title is the caption followed by the count as HTML in a fixed colour; getTabAt
        // returns null when fewer tabs exist, so the safe call skips missing tabs.
        requireView().findViewById<TabLayout>(R.id.tabGuideView).getTabAt(0)?.text = Html.fromHtml(
            requireActivity().getString(R.string.visit_ready_caption) + "&nbsp" + "<font " +
                    "color=#1894eb>${t?.zb}</font>"
        )
        requireView().findViewById<TabLayout>(R.id.tabGuideView).getTabAt(1)?.text = Html.fromHtml(
            requireActivity().getString(R.string.visit_complete_caption) + "&nbsp" + "<font " +
                    "color=#42bd5f>${t?.wc}</font>"
        )
        requireView().findViewById<TabLayout>(R.id.tabGuideView).getTabAt(2)?.text = Html.fromHtml(
            requireActivity().getString(R.string.visit_timeout_caption) + "&nbsp" + "<font color=#FF9100>${t?.tc}</font>"
        )
        // Redraws the currently selected tab so its list matches the newly stored data.
        selectPosition(
            requireView().findViewById<TabLayout>(R.id.tabGuideView).selectedTabPosition
        )
    }

    /**
     * Last successful result, kept so switching tabs can show another list without reloading.
     */
    private var data: RelationVisitEntity? = null

    /**
     * Null or empty lists switch the StatusView to its empty state; the adapter receives new items
     * only when the list has entries.
     */
    private fun setList(t: List<VisitListEntity>?) {
        if (t.isNullOrEmpty()) {
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        } else {
            requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
            adapter.setDataList(t)
        }

    }

    private fun selectPosition(position: Int?) {
        // Reads the field once into a local so every branch works on the same snapshot.
        val data = data
        // Position 0 shows zblist and 1 shows wclist; 2, any other number and null all fall
        // through to tclist.
        when (position) {
            0 -> {
                setList(data?.zblist)
            }
            1 -> {
                setList(data?.wclist)
            }
            else -> {
                setList(data?.tclist)
            }
        }
    }


    override fun refreshFail(t: String?) {
        // Stops the refresh animation with failure before showing the fail state and a dialog with
        // the message.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Registration is what lets the two @Subscribe methods below receive events.
        EventBus.getDefault().register(this)
        initViewModel()

        requireView().findViewById<RecyclerView>(R.id.listView).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.listView).adapter = adapter
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)

        // The tab count follows this array, while selectPosition and refreshComplete assume three
        // tabs at positions 0 to 2.
        val status = requireActivity().resources.getStringArray(R.array.visit_status)

        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabGuideView)
        for (index in status.indices) {
            tabLayout.addTab(tabLayout.newTab().setText(status[index]))
        }

        // Only a real selection change reloads the list from data; reselecting the current tab
        // does nothing.
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                selectPosition(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refresh()
        }

        requireView().findViewById<Button>(R.id.reloadButton).setOnClickListener {
            startLoad()
        }

        if (isClientDetail) {
            requireView().findViewById<RelativeLayout>(R.id.top_title_view).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.top_title_view).visibility =
                View.VISIBLE
        }
    }

    open fun initViewModel() {

    }

    /**
     * Shows the loading state first, then requests data; the reload button goes through this path
     * too.
     */
    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        refresh()
    }

    private fun refresh() {
        detailVisitListViewModel?.refresh()
    }

    /**
     * Delivered on the main thread, so refresh and any view updates it triggers run where views
     * may be touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateVisitSuccess(event: Event.OnUpdateVisitSuccess) {
        Log.d("****************", "OnUpdateVisitSuccess" + id)
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddVisitSuccess(event: Event.OnAddVisitSuccess) {
        Log.d("****************", "OnAddVisitSuccess" + id)
        refresh()
    }

    /**
     * Each time the fragment is shown again, initViewModel runs again before refresh, so an
     * override must tolerate repeated calls.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            initViewModel()
            refresh()
        }
    }
}
