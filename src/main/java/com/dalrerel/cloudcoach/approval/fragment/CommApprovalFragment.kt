package com.dalrerel.cloudcoach.approval.fragment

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
import com.dalrerel.cloudcoach.approval.adapter.ApprovalListAdapter
import com.dalrerel.cloudcoach.approval.model.ApprovalListEntity
import com.dalrerel.cloudcoach.approval.viewmodel.ApprovalListViewModel
import com.dalrerel.cloudcoach.checkwork.activity.AskForLeaveDetailActivity
import com.dalrerel.cloudcoach.checkwork.activity.GoOutDetailActivity
import com.dalrerel.cloudcoach.checkwork.activity.WorkOutsideDetailActivity
import com.dalrerel.cloudcoach.client.activity.ClientDetailActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.activity.ProjectDetailActivity
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel
import com.dalrerel.cloudcoach.rechargecard.activity.RechargeCardDetailActivity
import com.dalrerel.cloudcoach.reimbursement.activity.ReimbursementDetailActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The class is open and getListViewModel is open, so a subclass can supply a different list view
 * model while keeping this UI wiring.
 */
open class CommApprovalFragment : BaseFragment(), PageView<ApprovalListEntity.ListEntity> {
    /**
     * Stays null until getListViewModel first runs, and all loading goes through that getter.
     */
    protected var approvalListViewModel: com.dalrerel.cloudcoach.approval.viewmodel.ApprovalListViewModel? = null
    protected val followViewModel: FollowViewModel by lazy { FollowViewModel(this) }
    /**
     * Only selectTab reads this, and only during initView. It must be set before the view is
     * created, because changing it afterwards does not switch the tab.
     */
    var viewType = ViewType.SUBMIT

    /**
     * Calls requireActivity, so the first access must happen after the fragment is attached; in
     * practice that is the first access in initView.
     */
    protected val adapter by lazy {
        ApprovalListAdapter(requireActivity())
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_comm_approval_list_fragment;
    }

    protected var auditListView: RecyclerView? = null
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        auditListView = view?.findViewById<RecyclerView>(R.id.approvalListView)
        val manager = LinearLayoutManager(requireActivity())
        auditListView?.layoutManager = manager;
        auditListView?.adapter = adapter

        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // The position comes from the adapter. item is null only when the adapter has no
                // data list, and then no branch below matches.
                val item = adapter.dataList?.get(position)
//                按类型打开对应详情页
                if(item?.type == "clock_remedy_card") {
                    var bundle = Bundle()
                    bundle.putString(Constants.CLOCK_ID, item?.rel_id)
                    ActivityUtils.startActivity(bundle, RechargeCardDetailActivity::class.java, 0, 0)
                }else if(item?.type == "project") {
                    var bundle = Bundle()
                    bundle.putSerializable(Constants.PROJECT_ID, item?.rel_id)
                    ActivityUtils.startActivity(bundle, ProjectDetailActivity::class.java, 0, 0)
                }else if(item?.type == "clock_out"){
                    var bundle = Bundle()
                    bundle.putString(Constants.ID, item?.rel_id)
                    ActivityUtils.startActivity(bundle, GoOutDetailActivity::class.java, 0, 0)
                }else if(item?.type == "clock_leave"){
                    var bundle = Bundle()
                    bundle.putString(Constants.ID, item?.rel_id)
                    ActivityUtils.startActivity(bundle, AskForLeaveDetailActivity::class.java, 0, 0)
                }else if(item?.type == "clock_other" || item?.type == "clock_out2"){
                    var bundle = Bundle()
                    bundle.putString(Constants.CLOCK_ID, item?.rel_id)
                    ActivityUtils.startActivity(bundle, WorkOutsideDetailActivity::class.java, 0, 0)
                }else if(item?.type == "client"){
                    var bundle = Bundle()
                    bundle.putSerializable(Constants.ID, item?.rel_id)
                    ActivityUtils.startActivity(bundle, ClientDetailActivity::class.java, 0, 0)
                }else if(item?.type == "client_caiwu_info"){
                    var bundle = Bundle()
                    bundle.putSerializable(Constants.ID, item?.rel_id)
                    ActivityUtils.startActivity(bundle, ClientDetailActivity::class.java, 0, 0)
                }else{
                    // An item with an unknown type opens the reimbursement detail only when
                    // is_define is "1". It passes the type as the form key and the title as the
                    // send name. Any other unknown type does nothing when clicked.
                    if(item?.is_define == "1"){
                        var bundle = Bundle()
                        bundle.putString(Constants.ID, "${item?.rel_id}")
                        bundle.putString(Constants.FORM_KEY, item?.type)
                        bundle.putString(Constants.SEND_NAME, item?.title)
                        ActivityUtils.startActivity(bundle, ReimbursementDetailActivity::class.java, 0, 0)
                    }
                }
            }
        })
        // A pull-down refresh reloads page one with whatever loadRange and keywords the view model
        // already holds.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getListViewModel()?.firstPage(true)
        }
        // Load-more asks for the page after the last loaded one. Its result is appended in
        // onNextPageSuccess.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            getListViewModel()?.nextPage(true)
        }

        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every edit, including the setText("") from the delete button. The delete
            // button is shown only while there is text, and each change restarts the search from
            // page one.
            override fun afterTextChanged(s: Editable?) {
                if(!TextUtils.isEmpty(s.toString())){
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }
                getListViewModel()?.keywords = s.toString()
                getListViewModel()?.firstPage(true)
            }
        })

        // Clearing the text fires afterTextChanged, which resets keywords to an empty string and
        // reloads the list.
        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            requireView().findViewById<EditText>(R.id.editSearch).setText("")
        }

        auditListView?.addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))

        initTabs()
        selectTab()

        startLoad()
    }

    /**
     * Stops both the refresh and load-more indicators so they do not keep spinning while the
     * fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    /**
     * The indices match the tab order created in initTabs. For example, REVIEW selects index 1,
     * the waiting-for-my-review tab.
     */
    private fun selectTab(){
        val index = when(viewType){
            ViewType.SUBMIT-> 0
            ViewType.REVIEW-> 1
            ViewType.AUDITED-> 2
        }
        // TabLayout selects the first tab when it is added. Selecting index 0 is therefore a
        // reselect, which does nothing here, while index 1 or 2 fires onTabSelected and runs
        // startLoad before initView calls it.
        requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(index)?.select()
    }

    /**
     * Tabs are added in the order submitted, waiting for my review, reviewed. That makes positions
     * 0, 1 and 2, which startLoad, refresh and selectTab all rely on.
     */
    private fun initTabs(){
        requireView().findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_FIXED
        requireView().findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(resources.getColor(R.color.green_text_contact_detail))

        for(tabName in arrayOf("已提交", "待我审核", "已审核")) {
            val tab = requireView().findViewById<TabLayout>(R.id.tabs).newTab().setText(tabName)
            requireView().findViewById<TabLayout>(R.id.tabs).addTab(tab)
        }

        requireView().findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // Switching tabs reloads from page one for the new range. Reselecting the current tab
            // does nothing.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                startLoad()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * Creates the view model once inside a lock on the class object, then returns that same
     * instance on every later call.
     */
    open fun getListViewModel(): com.dalrerel.cloudcoach.approval.viewmodel.ApprovalListViewModel? {
        synchronized(CommApprovalFragment::class.java) {
            if (approvalListViewModel == null) {
                approvalListViewModel = com.dalrerel.cloudcoach.approval.viewmodel.ApprovalListViewModel(this)
            }
        }
        return approvalListViewModel
    }

    /**
     * Shows the loading state, maps the selected tab position to a loadRange, then requests page
     * one. With no tab selected, the position is -1 and loadRange is left as it was.
     */
    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        when(requireView().findViewById<TabLayout>(R.id.tabs).selectedTabPosition){
            0->{
//                wo myapply
                getListViewModel()?.loadRange = ApprovalListViewModel.LOAD_SUBMIT
            }
            1->{
//                待我审核
                getListViewModel()?.loadRange = ApprovalListViewModel.LOAD_REVIEW
            }
            2->{
//                已审核
                getListViewModel()?.loadRange = ApprovalListViewModel.LOAD_AUDITED
            }
        }
        getListViewModel()?.firstPage(true)
    }

    /**
     * Sets the range like startLoad but does not show the loading state. autoRefresh makes the
     * refresh layout call its refresh listener, which then calls firstPage.
     */
    fun refresh(){
        when(requireView().findViewById<TabLayout>(R.id.tabs).selectedTabPosition){
            0->{
//                wo myapply
                getListViewModel()?.loadRange = ApprovalListViewModel.LOAD_SUBMIT
            }
            1->{
//                待我审核
                getListViewModel()?.loadRange = ApprovalListViewModel.LOAD_REVIEW
            }
            2->{
//                已审核
                getListViewModel()?.loadRange = ApprovalListViewModel.LOAD_AUDITED
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * Shows the error as a toast and stops both indicators. The StatusView and the list keep their
     * current state.
     */
    override fun onFail(t: String?) {
        ToastUtils.alert(requireActivity(), t)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
    }

    /**
     * Only a non-null empty list shows the empty state. A null list shows success and hands null
     * to the adapter. The list then scrolls back to the top.
     */
    override fun onFirstPageSuccess(t: MutableList<ApprovalListEntity.ListEntity>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
        if(t != null && t.isEmpty()){
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        }else{
            requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        }
        adapter.setDataList(t)
        auditListView?.smoothScrollToPosition(0)
    }

    /**
     * A non-empty page is appended by copying the old items into a new list and adding the new
     * ones. A null or empty page stops the load-more indicator and leaves the list unchanged.
     */
    override fun onNextPageSuccess(t: MutableList<ApprovalListEntity.ListEntity>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
        if(t?.isNotEmpty() == true) {
            var oldList = mutableListOf<ApprovalListEntity.ListEntity>()
            adapter.dataList?.let { oldList.addAll(it) }
            oldList.addAll(t)
            adapter.setDataList(oldList)
        }
    }

    /**
     * Previous-page loading is not used by this screen, so this callback does nothing.
     */
    override fun onUpPageSuccess(t: MutableList<ApprovalListEntity.ListEntity>?) {
    }

    override fun onLoadFail(t: String?) {
    }

    override fun loadDepartSuccess(t: MutableList<ApprovalListEntity.ListEntity>?) {
    }

    /**
     * The order matches the tab indices used in selectTab.
     */
    enum class ViewType{
        SUBMIT, REVIEW, AUDITED
    }
}
