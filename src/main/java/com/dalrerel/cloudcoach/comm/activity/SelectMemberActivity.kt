/*
 * Hosts two member-picking fragments in one container, switched by tabs, and returns the picked
 * members as the activity result. initView calls the open creation hooks in a fixed order: the
 * fragments are created first, then intent extras are read into them, then the view model is built
 * with this activity as its list view. Refresh and load results arrive through the list-view
 * callbacks and go only to selectMemberFragment. Select-all and commitData act only on
 * selectCompanyMemberFragment. Subclasses override the get* hooks to swap in other fragments or
 * view models.
 */
package com.dalrerel.cloudcoach.comm.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.SelectMemberFragment
import com.dalrerel.cloudcoach.comm.fragment.SelectOrgMemberFragment
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.SelectMemberViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import java.io.Serializable

open class SelectMemberActivity : BaseActivity(), RefreshListView<Member>, LoadListView<Member> {
    protected var selectMemberFragment: SelectMemberFragment? = null
    protected var selectCompanyMemberFragment: SelectOrgMemberFragment? = null
    /**
     * Filled from intent extras in getData. The same map instance is passed to whichever fragment
     * a tab switch shows.
     */
    var filterDataList = hashMapOf<String, String>()
    /**
     * Copied onto the org fragment only when position 1 is shown.
     */
    var canSelectMember: Boolean = false
    protected var viewModel: SelectMemberViewModel? = null

    override fun getLayoutId() = R.layout.ch_select_member_activity

    /**
     * Refresh and load successes are handled the same way, so the fragment cannot tell a first
     * page from a later one.
     */
    override fun refreshComplete(t: List<Member>?) {
        onLoadSuccess(t)
    }

    override fun loadComplete(t: List<Member>?) {
        onLoadSuccess(t)
    }

    override fun loadFail(errorMessage: String?) {
        onLoadFail(errorMessage)
    }

    override fun refreshFail(errorMessage: String?) {
        onLoadFail(errorMessage)
    }

    private fun onLoadFail(errorMessage: String?) {
        selectMemberFragment?.loadFail(errorMessage)
    }

    private fun onLoadSuccess(t: List<Member>?) {
        selectMemberFragment?.loadComplete(t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The fragments must exist before getData runs, because getData hands them the checked
        // data through safe calls. Without them, the data would be dropped with no error.
        getFragment()
        getCompanyMemberFragment()
        getData()
        getSelectViewModel()
        findViewById<ClickImageView>(R.id.backButton).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                finish()
            }
        }
        findViewById<NormalTextView>(R.id.rightButton).apply {
            visibility = View.VISIBLE
            text = "全选"
        }
        findViewById<NormalTextView>(R.id.titleBar).apply {
            text = "选择成员"
        }
        // The layout may have no tab layout, so each lookup is guarded. Tabs are added in order,
        // so index 0 is the first tab and index 1 the second.
        if (findViewById<TabLayout?>(R.id.tabs) != null) {
            findViewById<TabLayout?>(R.id.tabs)?.addTab(findViewById<TabLayout?>(R.id.tabs)!!.newTab().setText("本部门"))
        }
        if (findViewById<TabLayout?>(R.id.tabs) != null) {
            findViewById<TabLayout?>(R.id.tabs)?.addTab(findViewById<TabLayout?>(R.id.tabs)!!.newTab().setText("全公司"))
        }
        // Select-all targets only the org fragment. Clearing the compound drawables leaves the
        // button as text only.
        findViewById<NormalTextView>(R.id.rightButton).apply {
            setCompoundDrawables(null, null, null, null)
            setOnClickListener {
                selectCompanyMemberFragment?.selectAll()
            }
        }
        // The listener is attached after both tabs are added. The automatic selection of the first
        // tab therefore does not reach gotoPosition.
        findViewById<TabLayout?>(R.id.tabs)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabSelected(tab: TabLayout.Tab?) {
                gotoPosition(tab?.position)
            }
        })
        // Both fragments share the container. gotoPosition decides which one is visible.
        addFragment(R.id.container, selectMemberFragment,"selectMemberFragment")
        addFragment(R.id.container, selectCompanyMemberFragment,"selectCompanyMemberFragment")
        // Starts on position 1. select() returns Unit, so the elvis branch runs only when the tab
        // layout or its second tab is missing; it then calls gotoPosition(1) directly.
        findViewById<TabLayout?>(R.id.tabs)?.getTabAt(1)?.select() ?: gotoPosition(1)
    }

    private fun gotoPosition(position: Int?) {
        // A null position or any position other than 0 or 1 does nothing.
        when(position) {
            0 -> {
                selectMemberFragment?.setFilterData(filterDataList)
                showFragment(selectMemberFragment)
            }
            1 -> {
                selectCompanyMemberFragment?.setFilterData(filterDataList)
                showFragment(selectCompanyMemberFragment)
                selectCompanyMemberFragment?.canSelectMember = canSelectMember
            }
        }
    }

    open fun commitData() {
        // The result holds only the org fragment's selection, or null when that fragment is
        // absent.
        val selected = selectCompanyMemberFragment?.getSelected()
        val i = Intent()
        i.putExtras(Bundle().also {
            it.putSerializable(Constants.SELECT_DATA_KEY, selected as Serializable?)
        })
        setResult(RESULT_OK, i)
        finish()
    }

    open fun getFragment() {
        selectMemberFragment = SelectMemberFragment()
    }

    open fun getCompanyMemberFragment() {
        selectCompanyMemberFragment = SelectOrgMemberFragment()
    }
    open fun getSelectViewModel() {
        viewModel = SelectMemberViewModel(this)

    }
    /**
     * Marks the member fragment as loading before asking the view model to refresh.
     */
    override fun startLoad() {
        loadData()
    }

    private fun loadData() {
        selectMemberFragment?.onLoad()
        viewModel?.refresh()
    }

    open fun getData() {
        // Without extras the filter map stays empty and canSelectMember stays false.
        val extras = intent.extras ?: return
        val hadData = extras.getSerializable(Constants.SELECT_DATA_KEY)
        if (hadData != null) {
            val data = hadData as List<Member>
            // Both fragments receive the same list as their pre-checked members.
            selectMemberFragment?.setCheckedData(data)
            selectCompanyMemberFragment?.setCheckedData(data)
        }

        val filterData = extras.getSerializable(Constants.FILTER_DATA_KEY)
        if (filterData != null) {
            val data = filterData as HashMap<String, String>
            // Cleared first, so a repeated call replaces the filter entries instead of merging
            // them.
            filterDataList.clear()
            filterDataList.putAll(data)
        }
        // Defaults to false when the key is missing.
        canSelectMember = extras.getBoolean(Constants.CAN_SELECT_MEMBER,false)
    }
}
