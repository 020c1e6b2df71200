/*
 * Shows one level of an organization tree as a department list and a member list, loaded by
 * OrgStructPartViewModel, which reports back through onLoadSuccess or onLoadFail. initView wires
 * both lists, the search box, the clear and back buttons and department clicks, then starts the
 * first load. Clicking a department asks the view model for its sub-level, the back button moves
 * up a level, and typing filters through the view model. The flags set by canSelectMember,
 * isFilterUser, isCanSelectOwn and isLoadAllUser are read during loading, so they must be set
 * before initView runs to affect the first load.
 */
package com.dalrerel.cloudcoach.comm.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.adapter.OrgDeptAdapter
import com.dalrerel.cloudcoach.comm.adapter.OrgMemberAdapter
import com.dalrerel.cloudcoach.comm.model.OrgEntity
import com.dalrerel.cloudcoach.comm.view.OrgView
import com.dalrerel.cloudcoach.comm.viewmodel.OrgStructPartViewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Preference
import kotlinx.android.synthetic.main.ch_org_struct_fragment.*

open class OrgStructPartFragment : BaseFragment(), OrgView {

    //是否可以选择人员
    var canSelectMember: Boolean = false

    // Created in initView through getMemberAdapter, so a subclass can supply its own adapter; it
    // is null until then.
    protected var contactAdapter: OrgMemberAdapter? = null

    private val departmentAdapter by lazy {
        OrgDeptAdapter(requireActivity())
    }

    //是否过滤当前用户
    private var isFilter: Boolean = false

    //是否可选择自己
    private var isCanSelectOwn: Boolean = true

    //是否加载全部数据
    private var isLoadAllData: Boolean = true

    protected val viewModel by lazy {
        OrgStructPartViewModel(this)
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

        statusView.bindView(this)
        contactAdapter = getMemberAdapter()

        departmentList?.adapter = departmentAdapter
        departmentList?.layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        contactList?.adapter = contactAdapter
        contactList?.layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        // Every edit, including clearing the text, runs the view-model filter, and the clear
        // button is visible only while the text is not empty.
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val key = s.toString()
                filter(key)
                if (!TextUtils.isEmpty(key)) {
                    deleteButton.visibility = View.VISIBLE
                } else {
                    deleteButton.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        departmentAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // The position indexes the adapter's current dataList, and a null list passes a
                // null id to loadSub.
                val item =
                    departmentAdapter.dataList?.get(position)
                viewModel.loadSub(item?.id)
            }
        })

        deleteButton.setOnClickListener {
            editSearch.text.clear()
        }

        backLevel.setOnClickListener {
            viewModel.back()
        }

        loadData()

    }

    open fun beforeLoadData() {}

    // Sets the loading state, runs the subclass hook, then copies isLoadAllData into the view
    // model before choosing loadAuthData when members are selectable or loadData otherwise.
    fun loadData() {
        statusView.onLoad()
        beforeLoadData()
        viewModel.isLoadAllData = isLoadAllData
        if (canSelectMember) {
            viewModel.loadAuthData()
        } else {
            viewModel.loadData()
        }
    }

    override fun onLoadSuccess(org: OrgEntity?) {
        companyName.text = viewModel.name
        memberCount.text = "兼职部门"
        // The back button is hidden only when isRootLevel is true, so a null result still shows
        // it.
        if (viewModel.isRootLevel() == true) backLevel.visibility =
            View.GONE else backLevel.visibility =
            View.VISIBLE
        // The empty state needs both lists to be non-null and empty, so a null org or a null list
        // goes to the else branch, and the adapters receive null.
        if (org?.dep_list?.isEmpty() == true && org.member_list?.isEmpty() == true) {
            statusView.onEmpty()
        } else {
            departmentAdapter.setDataList(org?.dep_list)
            // The current user's entry stays in the list but is marked as not selectable; isFilter
            // may still remove it below.
            if (!isCanSelectOwn && org != null) {
                org.member_list?.forEach {
                    if (it.userid == Preference.getInstance(context).userId) {
                        it.setCanSelect(false)
                    }
                }
            }
            if (isFilter) {
                // When isFilter is set, entries whose userid matches the stored user id are left
                // out of the displayed list.
                contactAdapter?.setDataList(org?.member_list?.filter {
                    it.userid != Preference.getInstance(context).userId
                })
            } else {
                contactAdapter?.setDataList(org?.member_list)
            }
            statusView.onSuccess()
        }
    }

    override fun onLoadFail(t: String?) {
        statusView.onFail()
        // The failure text from the view model is shown in a dialog after the status view switches
        // to its failed state.
        AppManager.showCommDialogMessage(activity, t)
    }

    fun filter(keyword: String) {
        viewModel.filter(keyword)
    }

    fun isFilterUser(isFilter: Boolean = false) {
        this.isFilter = isFilter
    }

    fun isCanSelectOwn(isCanSelectOwn: Boolean = true) {
        this.isCanSelectOwn = isCanSelectOwn
    }

    fun isLoadAllUser(isLoadAllData: Boolean = true) {
        this.isLoadAllData = isLoadAllData
    }

    // Open so subclasses can return a different member adapter; it is called once, from initView.
    open fun getMemberAdapter(): OrgMemberAdapter? {
        return OrgMemberAdapter(requireActivity())
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_org_struct_fragment
    }
}
