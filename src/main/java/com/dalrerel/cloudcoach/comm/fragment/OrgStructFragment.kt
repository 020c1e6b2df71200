/*
 * Shows one level of an organisation tree as a list of departments above a list of members, and
 * lets the user open a department, go back up a level and search. initView wires the lists, search
 * box and buttons, then calls loadData, and the view model answers through onLoadSuccess or
 * onLoadFail. loadData reads isLoadAllData and canSelectMember, and onLoadSuccess reads isFilter
 * and isCanSelectOwn, so those settings must be in place before loading starts. Subclasses can
 * supply their own member adapter through getMemberAdapter and run extra setup in beforeLoadData.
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
import com.dalrerel.cloudcoach.comm.viewmodel.OrgStructViewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

open class OrgStructFragment : BaseFragment() , OrgView{

    private var isFilter = false
    private var isCanSelectOwn = true
    private var isLoadAllData = true
    private val departmentAdapter : OrgDeptAdapter by lazy { OrgDeptAdapter(requireActivity()) }
    /**
     * The JVM names keep this property's accessors from clashing with the explicit
     * getContactAdapter and setContactAdapter methods, which would otherwise compile to the same
     * signatures.
     */
    @get:JvmName("contactAdapterValue") @set:JvmName("contactAdapterValue")
    protected var contactAdapter: OrgMemberAdapter? = null
    /**
     * The view model is built with this fragment as its OrgView, so its results come back through
     * onLoadSuccess and onLoadFail.
     */
    protected val viewModel : OrgStructViewModel by lazy { OrgStructViewModel(this) }

    var canSelectMember : Boolean = false

    override fun onLoadSuccess(org: OrgEntity?) {
        requireView().findViewById<NormalTextView>(R.id.companyName).text = viewModel.name
        requireView().findViewById<NormalTextView>(R.id.memberCount).text = "${viewModel.memberCount}人"
        // Because of the comparison with true, a null answer from isRootLevel is treated as not
        // root, so the back button stays visible.
        if (viewModel.isRootLevel() == true){
            requireView().findViewById<NormalTextView>(R.id.backLevel).visibility = View.GONE
        } else {
            requireView().findViewById<NormalTextView>(R.id.backLevel).visibility = View.VISIBLE
        }
        // The empty state is shown only when both lists are present and empty; if org or either
        // list is null, the code goes on, passes null to the adapters and reports success.
        if ( org?.dep_list?.isEmpty() == true && org.member_list?.isEmpty() == true){
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
            return
        }
        departmentAdapter.setDataList(org?.dep_list)
        // Entries whose userid matches the stored user are changed in place to be unselectable
        // before they reach the adapter.
        if (!isCanSelectOwn && org!=null){
            org.member_list?.forEach {
                if (it.userid == Preference.getInstance(context).userId){
                    it.canSelect = false
                }
            }
        }
        // With filtering on, the current user is dropped from the list entirely, so five members
        // including yourself show as four.
        if (isFilter){
            contactAdapter?.setDataList(org?.member_list?.filter { it.userid != Preference.getInstance(context).userId })
        } else {
            contactAdapter?.setDataList(org?.member_list)
        }
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun onLoadFail(t: String?) {
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(activity, t)
    }

    /**
     * initView calls this once; returning null leaves the contact list without an adapter, and
     * later data updates to it are skipped.
     */
    open fun getMemberAdapter(): OrgMemberAdapter? = OrgMemberAdapter(requireActivity())

    fun isFilterUser(isFilter: Boolean = false) {
        this.isFilter = isFilter
    }

    fun isCanSelectOwn(isCanSelectOwn: Boolean = true) {
        this.isCanSelectOwn = isCanSelectOwn
    }

    fun isLoadAllUser(isLoadAllData: Boolean = true) {
        this.isLoadAllData = isLoadAllData
    }

    protected fun getContactAdapter(): OrgMemberAdapter? {
        return contactAdapter
    }

    protected fun setContactAdapter(contactAdapter: OrgMemberAdapter?) {
        this.contactAdapter = contactAdapter
    }

    override fun initView(view: View?, savedInstanceState: Bundle?)  {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        // This must run before the contact list is given its adapter below, or that list would get
        // null.
        contactAdapter = getMemberAdapter()
        requireView().findViewById<RecyclerView>(R.id.departmentList)?.adapter = departmentAdapter
        // Both lists sit in one scrolling page, so they don't scroll on their own
        requireView().findViewById<RecyclerView>(R.id.departmentList)?.layoutManager = object:
            LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.contactList)?.adapter = contactAdapter
        requireView().findViewById<RecyclerView>(R.id.contactList)?.layoutManager = object:
            LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every edit sends the full current text to the view model's filter; the clear button
            // is visible only while the text is non-empty.
            override fun afterTextChanged(s: Editable?) {
                filter(s.toString())
                if (TextUtils.isEmpty(s.toString())){
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                }
            }
        })
        departmentAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // The position indexes the adapter's current list, and the loaded sub-level comes
                // back through onLoadSuccess.
                viewModel.loadSub(departmentAdapter.dataList?.get(position)?.id)
            }
        })
        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            // Clearing the text fires afterTextChanged with an empty string, which filters on ""
            // and hides this button.
            requireView().findViewById<EditText>(R.id.editSearch).text.clear()
        }
        requireView().findViewById<NormalTextView>(R.id.backLevel).setOnClickListener {
            viewModel.back()
        }
        loadData()
    }

    fun loadData(){
        // The loading state is shown first so the list area stays covered until onLoadSuccess or
        // onLoadFail replaces it.
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        beforeLoadData()
        viewModel.isLoadAllData = isLoadAllData
        // When members can be selected, the view model's authorised-data load is used instead of
        // the plain load.
        if (canSelectMember){
            viewModel.loadAuthData()
        } else {
            viewModel.loadData()
        }
    }

    fun filter(keyword: String){
        viewModel.filter(keyword)
    }

    /**
     * Empty by default; it runs after the loading state is shown and before the view model
     * receives the load flag.
     */
    open fun beforeLoadData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_org_struct_fragment
    }
}
