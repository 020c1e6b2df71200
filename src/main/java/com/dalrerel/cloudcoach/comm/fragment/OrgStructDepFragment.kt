/*
 * Shows one level of an organisation tree as two lists, sub-departments and members, with
 * OrgStructDepViewModel doing the loading and calling back through onLoadSuccess or onLoadFail.
 * initView wires the lists, search box, clear button and back button, then calls loadData, so
 * everything starts loading as soon as the view exists. Tapping a department loads that level,
 * back returns to the previous one, and each edit of the search text is passed to the view model's
 * filter. The flag setters and canSelectMember are read only in loadData and onLoadSuccess, so
 * they must be set before the view is created.
 */
package com.dalrerel.cloudcoach.comm.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.adapter.OrgDeptAdapter
import com.dalrerel.cloudcoach.comm.adapter.OrgMemberAdapter
import com.dalrerel.cloudcoach.comm.model.OrgEntity
import com.dalrerel.cloudcoach.comm.view.OrgView
import com.dalrerel.cloudcoach.comm.viewmodel.OrgStructDepViewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

open class OrgStructDepFragment : BaseFragment(), OrgView {

    /**
     * Lazy because requireActivity only works once the fragment is attached; the first use is in
     * initView.
     */
    private val departmentAdapter: OrgDeptAdapter by lazy {
        OrgDeptAdapter(requireActivity())
    }
    /**
     * Stays null until initView calls getMemberAdapter; a subclass may return null, and every
     * member-list update then does nothing through the safe calls.
     */
    protected var contactAdapter: OrgMemberAdapter? = null

    /**
     * When true, onLoadSuccess drops the current user's own entry from the member list.
     */
    private var isFilter = false
    /**
     * When false, the current user stays listed but is marked not selectable.
     */
    private var isCanSelectOwn = true
    /**
     * Copied into the view model on every loadData call.
     */
    private var isLoadAllData = true

    open fun isFilterUser(isFilter: Boolean = false) {
        this.isFilter = isFilter
    }

    open fun isCanSelectOwn(isCanSelectOwn: Boolean = true) {
        this.isCanSelectOwn = isCanSelectOwn
    }

    open fun isLoadAllUser(isLoadAllData: Boolean = true) {
        this.isLoadAllData = isLoadAllData
    }

    /**
     * True makes loadData call loadAuthData instead of loadData.
     */
    var canSelectMember: Boolean = false


    protected val viewModel: OrgStructDepViewModel by lazy {
        OrgStructDepViewModel(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_org_struct_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        contactAdapter = getMemberAdapter()
        this.view?.findViewById<RecyclerView>(R.id.departmentList)?.adapter = departmentAdapter
        this.view?.findViewById<RecyclerView>(R.id.departmentList)?.layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        this.view?.findViewById<RecyclerView>(R.id.contactList)?.adapter = contactAdapter
        this.view?.findViewById<RecyclerView>(R.id.contactList)?.layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            // Runs on every change, including clearing, so an empty string resets the filter and
            // hides the delete button.
            override fun afterTextChanged(onSearch: Editable?) {
                val s = onSearch.toString()
                filter(s)
                if (TextUtils.isEmpty(s)) {
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        departmentAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // If the adapter's list is null, entity is null and loadSub receives a null id.
                val entity = departmentAdapter.getDataList()?.get(position)
                viewModel.loadSub(entity?.id)
            }
        })
        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            // Clearing fires afterTextChanged, which reruns filter with "" and hides this button.
            requireView().findViewById<EditText>(R.id.editSearch).text.clear()
        }

        requireView().findViewById<NormalTextView>(R.id.backLevel).setOnClickListener {
            viewModel.back()
        }
        loadData()
    }

    open fun getMemberAdapter(): OrgMemberAdapter? {
        return OrgMemberAdapter(requireActivity())
    }

    override fun onLoadSuccess(org: OrgEntity?) {
        requireView().findViewById<NormalTextView>(R.id.companyName).text = viewModel.name
        requireView().findViewById<NormalTextView>(R.id.memberCount).text = "${viewModel.memberCount}人"
        requireView().findViewById<NormalTextView>(R.id.memberCount).visibility = View.GONE
        // A null isRootLevel counts as not root, so the back button is shown.
        if (viewModel.isRootLevel() == true) {
            requireView().findViewById<NormalTextView>(R.id.backLevel).visibility = View.GONE
        } else {
            requireView().findViewById<NormalTextView>(R.id.backLevel).visibility = View.VISIBLE
        }
        if (null != org) {
            // Empty only when both lists are non-null and empty. The early return skips the
            // adapter updates, so the previous level's rows stay in the adapters behind the empty
            // state.
            if (org.dep_list?.isEmpty() == true && org.member_list?.isEmpty() == true) {
                requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
                return
            }
        }
        departmentAdapter.setDataList(org?.dep_list)

        // 如果需要默认不选自己
        if (!isCanSelectOwn && org != null) {
            org.member_list?.forEach { entity ->
                if (entity.userid == Preference.getInstance(context).userId) {
                    entity.canSelect = false
                }
            }
        }

        if (isFilter) {
            // For members [A, me, B] this yields [A, B]. The userid comparison happens per entry,
            // after the canSelect pass above.
            val list = org?.member_list?.filter { it.userid != Preference.getInstance(context).userId }
            contactAdapter?.setDataList(list)
        } else {
            contactAdapter?.setDataList(org?.member_list)
        }
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun onLoadFail(msg: String?) {
        // The status view switches to its failed state before the message dialog opens.
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(activity, msg)
    }

    fun filter(keyword: String) {
        viewModel.filter(keyword)
    }

    fun loadData() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        // Runs before isLoadAllData is copied, so a subclass can change the flags here and the
        // view model still receives the new value.
        beforeLoadData()
        viewModel.isLoadAllData = isLoadAllData

        if (canSelectMember) viewModel.loadAuthData() else viewModel.loadData()
    }

    open fun beforeLoadData() {

    }
}
