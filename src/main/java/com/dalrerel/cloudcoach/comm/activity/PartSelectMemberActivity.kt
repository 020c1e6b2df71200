/*
 * Lets the user pick members from two tabs, a department tree and a list of members they have
 * permission to see, and returns all picks to the caller as the activity result. initView creates
 * both fragments, reads the incoming extras, links tab changes to gotoPosition and sets up a
 * horizontal strip of chosen members. EventBus add and delete events keep that strip up to date.
 * The OK button calls commitData and then commitPartData, which append each fragment's selection
 * to selectMemberArray, set the result and finish. Load callbacks are passed on to
 * selectMemberFragment, which this class never assigns, so they only reach a fragment if a
 * subclass sets one.
 */
package com.dalrerel.cloudcoach.comm.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.SelectDepOrgMemberFragment
import com.dalrerel.cloudcoach.comm.fragment.SelectMemberFragment
import com.dalrerel.cloudcoach.comm.fragment.SelectPartOrgMemberFragment
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.SelectMemberViewModel
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.HeadUtils

import io.reactivex.rxjava3.core.Observable

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.ch_part_select_member_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses can swap either fragment through getFragment or getCompanyMemberFragment, and can
 * change the result through commitData or commitPartData.
 */
open class PartSelectMemberActivity : BaseActivity(), RefreshListView<Member>, LoadListView<Member> {

    protected var selectCompanyMemberFragment: SelectDepOrgMemberFragment? = null

    protected var selectPartMemberFragment: SelectPartOrgMemberFragment? = null

    protected var selectMemberFragment: SelectMemberFragment? = null

    protected var viewModel : SelectMemberViewModel? = null

    protected val selectedAdapter: SelectedAdapter by lazy { SelectedAdapter(this) }

    var selectMemberArray: ArrayList<CommMember> = ArrayList()

    /**
     * Filled from the FILTER_DATA_KEY extra in getData, then handed to whichever fragment a tab
     * switch shows.
     */
    var filterDataList : HashMap<String, String> = HashMap()

    /**
     * Read from the CAN_SELECT_MEMBER extra, defaulting to false, and copied onto the shown
     * fragment on every tab switch.
     */
    var canSelectMember: Boolean = false

    override fun loadComplete(data: List<Member>?) {
        onLoadSuccess(data)
    }

    override fun loadFail(msg: String?) {
        onLoadFail(msg)
    }

    override fun refreshComplete(t: List<Member>?) {
        onLoadSuccess(t)
    }

    override fun refreshFail(msg: String?) {
        onLoadFail(msg)
    }

    private fun onLoadFail(msg: String?) {
        selectMemberFragment?.loadFail(msg)
    }


    private fun onLoadSuccess(data: List<Member>?) {
        selectMemberFragment?.loadComplete(data)
    }


    /**
     * 初始化所有view
     * @param savedInstanceState （可选）Bundle对象
     */
    override fun initView(savedInstanceState: Bundle?) {
        // The fragments must be created before getData runs, because getData hands the preselected
        // members to selectCompanyMemberFragment through a safe call, and a null fragment would
        // silently drop them.
        getFragment()
        getCompanyMemberFragment()
        getData()
        getSelectViewModel()


        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }

        // The button is hidden, but its listener is still wired, so making it visible enables
        // select-all on the department fragment.
        rightButton.visibility = View.GONE
        rightButton.text = "全选"
        titleBar.text = "选择成员"
        tabs?.addTab(tabs!!.newTab().setText("部门"))
        tabs?.addTab(tabs!!.newTab().setText("我有权限的"))
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.setOnClickListener{
            selectCompanyMemberFragment?.selectAll()
        }

        tabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                gotoPosition(tab?.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        // Both fragments share R.id.replaceView; gotoPosition decides which one is shown.
        addFragment(R.id.replaceView, selectCompanyMemberFragment, "selectCompanyMemberFragment")
        addFragment(R.id.replaceView, selectPartMemberFragment, "selectPartMemberFragment")


        // TabLayout selects the first tab automatically when it is added, before the listener is
        // attached, so onTabSelected never fires for it and the first tab is shown by hand here.
        gotoPosition(0)


        val manager = object : LinearLayoutManager(this) {
            override fun canScrollHorizontally(): Boolean {
                return true
            }

            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        manager.orientation = LinearLayoutManager.HORIZONTAL
        selectedView.layoutManager = manager
        selectedView.adapter = selectedAdapter


        // Department picks are added first and part picks second, and nothing removes duplicates,
        // so a member picked in both tabs appears twice in the result.
        okButton.setOnClickListener {
            commitData()
            commitPartData()
        }

    }


    /**
     * Every switch re-applies the filter map and canSelectMember to the fragment being shown; a
     * null position or any position other than 0 or 1 does nothing.
     */
    private fun gotoPosition(position: Int?) {
        when (position) {
            0 -> {
                selectCompanyMemberFragment?.setFilterData(filterDataList)
                showFragment(selectCompanyMemberFragment)
                selectCompanyMemberFragment?.canSelectMember = canSelectMember
            }
            1 -> {
                selectPartMemberFragment?.setFilterData(filterDataList)
                showFragment(selectPartMemberFragment)
                selectPartMemberFragment?.canSelectMember = canSelectMember
            }
        }
    }

    /**
     * 提交数据
     */
    open fun commitData() {
        val commMemberList: List<CommMember>? = selectCompanyMemberFragment?.getSelected()

        // An empty selection adds nothing to selectMemberArray.
        if (commMemberList != null && commMemberList.size == 0) {
        } else {
            selectMemberArray.addAll(commMemberList!!)
        }
    }


    open fun commitPartData() {
        val commMemberList: List<CommMember>? = selectPartMemberFragment?.getSelected()

        if (commMemberList != null && commMemberList.size == 0) {
        } else {
            selectMemberArray.addAll(commMemberList!!)
        }

        // The caller reads the combined list from the SELECT_DATA_KEY extra when the result is
        // RESULT_OK.
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable(Constants.SELECT_DATA_KEY, selectMemberArray)
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    open fun getFragment() {
        selectPartMemberFragment = SelectPartOrgMemberFragment()
    }

    open fun getCompanyMemberFragment() {
        selectCompanyMemberFragment = SelectDepOrgMemberFragment()
    }


    open fun getSelectViewModel(){
        viewModel = SelectMemberViewModel(this)
    }

    /**
     * Shows the loading state on selectMemberFragment, then asks the view model to refresh; its
     * answer comes back through refreshComplete or refreshFail.
     */
    override fun startLoad() {
        loadData()
    }

    private fun loadData() {
        selectMemberFragment?.onLoad()
        viewModel?.refresh()
    }


    open fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
            val data = bundle.getSerializable(Constants.SELECT_DATA_KEY)
            val filterData = bundle.getSerializable(Constants.FILTER_DATA_KEY)
            canSelectMember = bundle.getBoolean(Constants.CAN_SELECT_MEMBER, false)
            // Preselected members go to selectMemberFragment and the department fragment only; the
            // part fragment does not receive them.
            if (data != null) {
                selectMemberFragment?.setCheckedData(data as List<CommMember>)
                selectCompanyMemberFragment?.setCheckedData(data as List<CommMember>)
            }
            if (filterData != null) {
                filterDataList.clear()
                filterDataList.putAll(filterData as HashMap<String, String>)
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.ch_part_select_member_activity
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnAddSelectMember(event: Event.OnAddSelectMember) {
        // If the adapter has no list, the member is dropped, but the view is still redrawn.
        val dataList = selectedAdapter.getDataList()
        dataList?.add(event.member)
        selectedAdapter.notifyDataSetChanged()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnDeleteSelectMember(event: Event.OnDeleteSelectMember) {
        removeUser(event.member)
    }


    protected fun removeUser(member: CommMember) {
        // Removes every entry that shares the member's commId and swaps in the new list, so [A(1),
        // B(2), C(1)] with commId 1 becomes [B]; errors are ignored.
        RxHelper.handleObservable(Observable.just(member), this)
                ?.flatMap { member ->
                    val commId = member.commId
                    val dataList = selectedAdapter.getDataList()
                    val filter = dataList?.filter { member -> member.commId != commId }
                    Observable.just(filter)
                }
                ?.subscribe(object : RxSubscriber<List<CommMember>?>() {

                    override fun _onNext(obj: List<CommMember>?) {
                        selectedAdapter.setDataList(obj)
                    }

                    override fun _onError(msg: String?) {
                    }
                })
    }


    inner class SelectedAdapter(context: Context) : BaseAdapter<CommMember>(context) {

        /**
         * 获取布局文件的id
         *
         * @return 布局文件的id
         */
        override fun getLayoutId(): Int {
            return R.layout.ch_org_member_selected_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder? {
            return SelectedViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            (holder as SelectedViewHolder).run {
                val member = dataList?.get(position)
                // With no head image, a green placeholder is drawn with the first character of the
                // name, so "Li" shows "L"; an empty or null name is set as it is.
                if (member?.commHead.isNullOrEmpty()) {
                    defaultHead?.setImageResource(R.mipmap.ch_round_green_head)
                    val commName = member?.commName
                    if (commName != null && commName.length > 0) {
                        name?.text = commName.substring(0, 1)
                    } else {
                        name?.text = member?.commName
                    }
                } else {
                    // The name text is cleared so that a recycled view does not keep a previous
                    // member's initial over the photo.
                    PhotoManager.setUserHead(this@PartSelectMemberActivity, defaultHead, HeadUtils.getHeadUrl(member?.commHead))

                    name?.text = ""
                }
            }

        }

    }


    /**
     * Both child views are looked up once, when the holder is created, rather than on each bind.
     */
    inner class SelectedViewHolder(itemView: View) : BaseViewHolder(itemView) {

        var defaultHead: ImageView? = null
        var name: TextView? = null

        init {
            defaultHead = itemView.findViewById(R.id.defaultHead)
            name = itemView.findViewById(R.id.name)
        }


    }


}
