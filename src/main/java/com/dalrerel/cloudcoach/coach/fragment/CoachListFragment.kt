/*
 * Shows coach items in three tabs, loading each tab's status through CoachListViewModel, which
 * reports back through the load, refresh and CoachView callbacks. Tab positions 0, 1 and 2 map to
 * STATUS_DOING, STATUS_SUCCESS and STATUS_COMPLETE, both for first loads and for pull-to-refresh.
 * Creating an item runs as a chain of calls: checkRemindTime, then onCheckTimePass, then
 * loadProject, then onProjectListSuccess, then a project picker, then AppManager.gotoCreateCoach.
 * EventBus events either refresh the selected tab or remove a deleted item from the adapter.
 */
package com.dalrerel.cloudcoach.coach.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.adapter.CoachAdapter
import com.dalrerel.cloudcoach.coach.model.CoachItem
import com.dalrerel.cloudcoach.coach.view.CoachView
import com.dalrerel.cloudcoach.coach.viewmodel.CoachListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.ProjectItem
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class CoachListFragment : BaseFragment(), CoachView, RefreshListView<CoachItem>, LoadListView<CoachItem> {

    /**
     * Created in initView and null before that, so every use goes through safe calls.
     */
    protected var adapter:CoachAdapter?=null
    /**
     * Backing field for listViewModel; it is protected so subclasses that override that property
     * can reuse it.
     */
    protected var viewModel:CoachListViewModel?=null
    /**
     * Set to false after the first success with a positive coachCount, and reset in
     * onHiddenChanged so the tab auto-switch can run again.
     */
    private var isFirst = true

    /**
     * Loads and refreshes both end in onSuccess, so a pull-refresh and a tab load update the list
     * the same way.
     */
    override fun loadComplete(list: MutableList<CoachItem>?) {
        onSuccess(list)
    }

    override fun loadFail(t: String?) {
        onLoadListFail(t)
    }

    override fun refreshComplete(list: MutableList<CoachItem>?) {
        onSuccess(list)
    }

    /**
     * Unlike loadFail, this only stops the spinner with a failed flag and leaves the StatusView in
     * its current state.
     */
    override fun refreshFail(t: String?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
    }

    /**
     * Shows the message with a single confirm button; a null message becomes empty text.
     */
    override fun onProjectListFail(msg: String?) {
        MaterialDialog.Builder(requireActivity())
            .title("提示信息")
            .content(msg?:"")
            .positiveText("我知道了")
            .build().show()
    }

    /**
     * Stops the refresh spinner and switches the StatusView to its failure state.
     */
    private fun onLoadListFail(msg: String?){
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        view?.findViewById<StatusView>(R.id.statusView)?.onFail()
    }

    override fun onCheckTimeFail(msg: String?) {
        MaterialDialog.Builder(requireActivity())
            .title("提示信息")
            .content(msg?:"")
            .positiveText("我知道了")
            .build().show()
    }

    /**
     * Runs only after the remind-time check passes, then continues the create flow by fetching
     * projects.
     */
    override fun onCheckTimePass() {
        listViewModel?.loadProject()
    }

    override fun onProjectListSuccess(list: MutableList<ProjectItem>?) {
        // A non-null but empty list shows a dialog instead of a picker; its positive button posts
        // Event.OnGotoProject so another screen can handle adding a project.
        if(list!=null&&list.isEmpty()){
            MaterialDialog.Builder(requireActivity())
                .title("提示信息")
                .content("您还没有项目，请先去添加项目吧")
                .positiveText("我知道了")
                .onPositive(object :MaterialDialog.SingleButtonCallback{
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        EventBus.getDefault().post(Event.OnGotoProject())
                    }
                })
                .build().show()
        }else {
            // Names are added in list order, so the picked index `which` maps back to list[which];
            // a null pro_name becomes an empty row.
            val list1 = ArrayList<String>()
            list?.forEach {
                list1.add(it.pro_name ?: "")
            }
            MaterialDialog.Builder(requireActivity())
                .title("请选择项目")
                .items(list1)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(
                        dialog: MaterialDialog?,
                        view: View?,
                        which: Int,
                        text: CharSequence?
                    ) {
                        val item = list?.get(which)
                        // Opens the create screen for the chosen project's id and name.
                        AppManager.gotoCreateCoach(item?.project_id,item?.pro_name)
                    }
                })
                .negativeText("取消")
                .positiveText("确定")
                .build().show()
        }

    }

    private fun onSuccess(list: MutableList<CoachItem>?){
        // Drops callbacks that arrive while the fragment is not created.
        if(!isCreated())
            return

        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
        // Emptiness is decided by the view model's coachCount, not by the size of list; at 0 the
        // adapter is left unchanged and the empty state is shown.
        val count = listViewModel?.coachCount ?: 0
        if(count>0) {
            // The type is set before the data so rows are bound with the current type.
            adapter?.type = listViewModel?.type
            adapter?.setDataList(list)
            if((adapter?.itemCount?:0)==0){
                view?.findViewById<StatusView>(R.id.statusView)?.onEmpty()
            }

            // On the first load with no new items, switch to a tab that has content
            if (isFirst) {
                isFirst = false
                // For example, with count_new 0 and count_succeed 3, tab 1 is selected; with
                // count_succeed 0 and coachCount 5, tab 2 is selected. Selecting a tab fires
                // onTabSelected, which reloads that tab.
                if (listViewModel?.count_new == 0) {
                    if ((listViewModel?.count_succeed ?: 0) > 0) {
                        view?.findViewById<TabLayout>(R.id.tabs)?.getTabAt(1)?.select()
                    } else if ((listViewModel?.coachCount ?: 0) > 0) {
                        view?.findViewById<TabLayout>(R.id.tabs)?.getTabAt(2)?.select()
                    }
                }
            }
        }else{
            view?.findViewById<StatusView>(R.id.statusView)!!.onEmpty()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_coach_fragment
    }

    /**
     * Creates the view model on first access, with this fragment as its view; it is open so a
     * subclass can supply another one.
     */
    open val listViewModel: CoachListViewModel?
        get() {
            if (viewModel == null) {
                viewModel = CoachListViewModel(this)
            }
            return viewModel
        }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<StatusView>(R.id.statusView).bindView(this)
        // Registers this fragment for the three @Subscribe handlers below.
        EventBus.getDefault().register(this)
        adapter = CoachAdapter(requireActivity())
        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            // Looks up the tapped row's item in the adapter's current data and opens its detail
            // screen by id.
            override fun onItemClick(view: View, position: Int) {
                val item = adapter?.dataList?.get(position)
                val id = item?.id
                AppManager.gotoViewCoachDetail(id)
            }
        })

        view.findViewById<RecyclerView>(R.id.listView)?.layoutManager = WrapContentLinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            // The selected tab is read when the refresh happens, so the refresh always matches the
            // visible tab.
            val selectedTabPosition = this.view?.findViewById<TabLayout>(R.id.tabs)?.selectedTabPosition
            refreshData(selectedTabPosition)
        }

        // This button and emptyNewCoach start the same create flow, so an empty list still offers
        // a way to add an item.
        view.findViewById<Button>(R.id.addNewCoach)?.setOnClickListener {
            listViewModel?.checkRemindTime()
        }

        view.findViewById<Button>(R.id.emptyNewCoach)?.setOnClickListener {
            listViewModel?.checkRemindTime()
        }


        view.findViewById<RecyclerView>(R.id.listView)?.adapter = adapter

        // The order of these tabs fixes the positions that loadData and refreshData map to
        // statuses.
        view.findViewById<TabLayout>(R.id.tabs)?.addTab(view.findViewById<TabLayout>(R.id.tabs)?.newTab()!!.setText("预约中"))
        view.findViewById<TabLayout>(R.id.tabs)?.addTab(view.findViewById<TabLayout>(R.id.tabs)?.newTab()!!.setText("已预约"))
        view.findViewById<TabLayout>(R.id.tabs)?.addTab(view.findViewById<TabLayout>(R.id.tabs)?.newTab()!!.setText("已完成"))
        view.findViewById<TabLayout>(R.id.tabs)?.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Starts the refresh animation, then loads the newly selected tab's status.
                this@CoachListFragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.autoRefresh()
                loadData(tab?.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
        // The listener is attached before this call, so selecting tab 0 here goes through the same
        // listener.
        view.findViewById<TabLayout>(R.id.tabs).getTabAt(0)?.select()

        startLoad()
    }

    /**
     * Puts the StatusView into its loading state, then loads by tab; a null or unknown position
     * falls back to STATUS_DOING.
     */
    fun loadData(position:Int?){
        view?.findViewById<StatusView>(R.id.statusView)?.onLoad()
        when(position){
            0->{
                listViewModel?.loadData(CoachListViewModel.STATUS_DOING)
            }
            1->{
                listViewModel?.loadData(CoachListViewModel.STATUS_SUCCESS)
            }
            2->{
                listViewModel?.loadData(CoachListViewModel.STATUS_COMPLETE)
            }
            else->{
                listViewModel?.loadData(CoachListViewModel.STATUS_DOING)
            }
        }
    }

    /**
     * Same mapping as loadData, but calls refresh and leaves the StatusView as it is.
     */
    private fun refreshData(position:Int?){
        when(position){
            0->{
                listViewModel?.refresh(CoachListViewModel.STATUS_DOING)
            }
            1->{
                listViewModel?.refresh(CoachListViewModel.STATUS_SUCCESS)
            }
            2->{
                listViewModel?.refresh(CoachListViewModel.STATUS_COMPLETE)
            }
            else->{
                listViewModel?.refresh(CoachListViewModel.STATUS_DOING)
            }
        }
    }

    override fun startLoad() {
        // Skipped until the fragment is created, because it reads views from the layout.
        if(!isCreated())
            return
        view?.findViewById<StatusView>(R.id.statusView)!!.onLoad()

        val position = view?.findViewById<TabLayout>(R.id.tabs)?.selectedTabPosition
        loadData(position)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.autoRefresh()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDelConsult(event: Event.OnDelConsult){
        // Scans the adapter's data in order for the first item whose id matches the event id. The
        // matching index, or -1, reaches _onNext, and -1 leaves the list untouched.
        RxHelper.handleObservable(Observable.just(event.id), this)
            ?.flatMap {
                // Index of the deleted item in the list, or -1 if absent
                var index = -1
                    val count = adapter?.itemCount!!
                    if (count > 0) {
                        for (i in 0 until count) {
                            if (adapter?.dataList?.get(i)?.id == event.id) {
                                index = i
                                break
                            }
                        }
                    }
                Observable.just(index)
            }
            ?.subscribe(object : RxSubscriber<Int>() {
                override fun _onNext(t: Int?) {
                    if(t != -1){
                        // Removes the item from the adapter's backing list, then notifies the
                        // RecyclerView so the row disappears.
                        adapter?.dataList?.removeAt(t?:0)
                        adapter?.notifyItemRemoved(t?:0)
                        adapter?.notifyDataSetChanged()
                    }
                }

                override fun _onError(e: String) {
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveConsult(event: Event.OnSaveConsult){
        // A saved consult refreshes only the tab that is currently selected.
        val position = view?.findViewById<TabLayout>(R.id.tabs)?.selectedTabPosition
        refreshData(position)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Re-arms the first-load tab switch for the next successful load.
        isFirst = true
        super.onHiddenChanged(hidden)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverConsult(event: Event.OnReceiverConsultId){
        // A received consult id also refreshes the currently selected tab.
        val position = view?.findViewById<TabLayout>(R.id.tabs)?.selectedTabPosition
        refreshData(position)
    }
}
