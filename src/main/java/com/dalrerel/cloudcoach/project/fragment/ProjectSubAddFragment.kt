/*
 * Collects three people lists for a form (joined members, observers and client contacts), each
 * shown in a three-column grid with an add button. An add tap starts a picker activity with the
 * current selection and a filter map. onActivityResult replaces the matching adapter's list and,
 * for the two member lists, rebuilds a comma-wrapped id string; removals in those grids rebuild
 * the same strings through onDelComplete. The host sets filterId and clientId first, and
 * getOpenDetailData reads the selections afterwards.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectSelectContactActivity
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectedContactAdapter
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectedMemberAdapter
import com.dalrerel.cloudcoach.project.model.ProjectSubAddDataItem
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ToastUtil
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class ProjectSubAddFragment : BaseFragment() {
    /**
     * Only gotoAddContact reads this, putting it in as the sole entry of the filter map handed to
     * the contact picker.
     */
    private var filterId: String? = null //选择干系人时 需要过滤此id
    /**
     * Starts null and is set by setFilterClientId or replaced by the contact picker's result; it
     * must be non-empty and not "0" before the contact picker opens.
     */
    private var clientId: String? = null //客户id
    fun setFilterContactId(id: String?) {
        filterId = id
    }

    fun setFilterClientId(clientId: String?) {
        this.clientId = clientId
    }

    /**
     * Holds the joined members' ids wrapped in commas: ids a and b give ",a,b,". It stays null
     * until the first joined pick or removal.
     */
    var partnersAllId //所有选择的合作伙伴 id
            : String? = null
    /**
     * Uses the same format as partnersAllId and is rebuilt from the observer grid.
     */
    var observerAllId: String? = null
    private var joinedAdapter //已选择的参与人
            : ProjectSelectedMemberAdapter? = null
    private var observerAdapter //已选择的观察员
            : ProjectSelectedMemberAdapter? = null
    private var contactAdapter //联系人
            : ProjectSelectedMemberAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_project_add_sub_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {}
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each RecyclerView needs its own layout manager because one manager can serve only one
        // view. Each lays out three items per row and turns off vertical scrolling.
        val lm1: GridLayoutManager = object : GridLayoutManager(activity, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val lm2: GridLayoutManager = object : GridLayoutManager(activity, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val lm3: GridLayoutManager = object : GridLayoutManager(activity, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // The adapters are built here, not at construction, because they need an activity;
        // requireActivity throws if the fragment is detached.
        joinedAdapter = ProjectSelectedMemberAdapter(requireActivity())
        observerAdapter = ProjectSelectedMemberAdapter(requireActivity())
        contactAdapter = ProjectSelectedContactAdapter(requireActivity())
        joinedAdapter!!.canEdit = true
        observerAdapter!!.canEdit = true
        contactAdapter!!.canEdit = true
        // Each grid starts with an empty list, so nothing is preselected until a picker returns.
        joinedAdapter!!.dataList = ArrayList()
        observerAdapter!!.dataList = ArrayList()
        contactAdapter!!.dataList = ArrayList()
        this.view?.findViewById<RecyclerView>(R.id.joinedUserListView)?.layoutManager = lm1
        this.view?.findViewById<RecyclerView>(R.id.observedUserListView)?.layoutManager = lm2
        this.view?.findViewById<RecyclerView>(R.id.contactListView)?.layoutManager = lm3
        this.view?.findViewById<RecyclerView>(R.id.joinedUserListView)?.adapter = joinedAdapter
        this.view?.findViewById<RecyclerView>(R.id.observedUserListView)?.adapter = observerAdapter
        this.view?.findViewById<RecyclerView>(R.id.contactListView)?.adapter = contactAdapter
        joinedAdapter!!.addItemListener(object : ProjectSelectedMemberAdapter.ItemListener {
            override fun onHeadClick(commId: String) {
                AppManager.gotoMemberDetail(commId)
            }

            override fun onAddClick() {
                gotoAddJoined()
            }

            override fun onDelComplete() {
                // Keeps partnersAllId in step after a removal by rebuilding it from what the
                // adapter still holds; a null selection yields an empty string.
                partnersAllId = getAllIdString(joinedAdapter?.selected ?: ArrayList())
            }
        })
        observerAdapter!!.addItemListener(object : ProjectSelectedMemberAdapter.ItemListener {
            override fun onHeadClick(commId: String) {
                AppManager.gotoMemberDetail(commId)
            }

            override fun onAddClick() {
                gotoAddObservers()
            }

            override fun onDelComplete() {
                observerAllId = getAllIdString(observerAdapter?.selected ?: ArrayList())
            }
        })
        contactAdapter!!.addItemListener(object : ProjectSelectedMemberAdapter.ItemListener {
            override fun onHeadClick(commId: String) {
                AppManager.gotoContactDetail(commId, clientId)
            }

            override fun onAddClick() {
                // The contact picker is sent clientId, so when it is null, empty or "0" a toast
                // asks for a client first and no picker opens.
                if (clientId == "0" || clientId.isNullOrEmpty()) {
                    ToastUtil.showShortToast("请先选择客户")
                    return
                }
                gotoAddContact()
            }

            override fun onDelComplete() {}
        })
    }

    /**
     * Maps each commId to itself. Duplicate ids collapse to one entry, and a null list gives an
     * empty map.
     */
    private fun memberList2IdMap(list: ArrayList<CommMember>?): HashMap<String, String> {
        val map = HashMap<String, String>()
        if (list != null) {
            for (item in list) {
                map[item.commId] = item.commId
            }
        }
        return map
    }

    private fun gotoAddJoined() { //参与人
        // Sends the joined list as the preselection and the observers' ids as the filter.
        // gotoAddObservers mirrors this with the roles swapped, so each member picker receives the
        // other group.
        val intent = Intent()
        val bundle = Bundle()

        //把已选择的传递进去
        bundle.putSerializable(
            Constants.SELECT_DATA_KEY,
            joinedAdapter?.selected as Serializable?
        )
        //把观察员传递过去
        bundle.putSerializable(
            Constants.FILTER_DATA_KEY,
            memberList2IdMap(observerAdapter?.selected) as Serializable
        )

        intent.putExtras(bundle)
        intent.setClass(requireActivity(), SelectMemberActivity::class.java)
        // The picker's answer comes back through onActivityResult under REQUEST_JOINED_CODE.
        startActivityForResult(intent, REQUEST_JOINED_CODE)
    }

    private fun gotoAddContact() { //干系人
        val intent = Intent()
        val bundle = Bundle()
        val filter = HashMap<String, String>()
        // The filter holds one entry with filterId as both key and value, the same map shape the
        // member pickers get from memberList2IdMap.
        filter[filterId ?: ""] = filterId ?: ""
        //把已选择的传递进去
        bundle.putSerializable(
            Constants.SELECT_DATA_KEY,
            contactAdapter?.selected as Serializable?
        )
        bundle.putSerializable(Constants.FILTER_DATA_KEY, filter as Serializable)
        // clientId goes out with the request, and the picker hands a client id back, which
        // onActivityResult stores.
        bundle.putString(Constants.CLIENT_ID, clientId)
        intent.putExtras(bundle)
        intent.setClass(requireActivity(), ProjectSelectContactActivity::class.java)
        startActivityForResult(intent, REQUEST_CONTACT_CODE)
    }

    private fun gotoAddObservers() { //观察员
        val intent = Intent()
        val bundle = Bundle()

        //把已选择的传递进去
        bundle.putSerializable(
            Constants.SELECT_DATA_KEY,
            observerAdapter?.selected as Serializable?
        )
        //把合作伙伴传递过去
        bundle.putSerializable(
            Constants.FILTER_DATA_KEY,
            memberList2IdMap(joinedAdapter?.selected) as Serializable
        )

        intent.putExtras(bundle)
        intent.setClass(requireActivity(), SelectMemberActivity::class.java)
        startActivityForResult(intent, REQUEST_OBSERVER_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed picker leaves every list and id string as it was.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_JOINED_CODE -> {
                // Each branch replaces the whole adapter list with the returned list rather than
                // merging, so the picker's result is the complete new selection.
                val list =
                    data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<CommMember>
                partnersAllId = getAllIdString(list)
                joinedAdapter?.dataList = (list)
            }
            REQUEST_OBSERVER_CODE -> {
                val olist =
                    data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<CommMember>
                observerAllId = getAllIdString(olist)
                observerAdapter?.dataList = (olist)
            }
            REQUEST_CONTACT_CODE -> {
                val clist =
                    data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<CommMember>
                contactAdapter?.dataList = (clist)
                // If the result has no CLIENT_ID, the default "0" is stored, which blocks the next
                // contact add until a client is set again.
                clientId = data?.extras?.getString(Constants.CLIENT_ID, "0")
            }
        }
    }

    /**
     * Puts a comma before each non-empty id and one more at the end, so ids a, empty, b give
     * ",a,b,". An empty list gives an empty string.
     */
    private fun getAllIdString(list: ArrayList<CommMember>): String {
        return if (list.isNotEmpty()) {
            val builder = StringBuilder()
            for (item in list) {
                if (!item.commId.isNullOrEmpty()) {
                    builder.append(",").append(item.commId)
                }
            }
            builder.append(",").toString()
        } else {
            ""
        }
    }

    /**
     * Builds the result from the adapters' selected lists as they are now, together with the two
     * stored id strings.
     */
    fun getOpenDetailData(): ProjectSubAddDataItem {
        val detail = ProjectSubAddDataItem()
        detail.partnersList = joinedAdapter?.selected
        detail.observerList = observerAdapter?.selected
        detail.otherContactList = contactAdapter?.selected
        detail.partnersAllId = partnersAllId
        detail.observerAllId = observerAllId
        // The two id strings change when a picker returns or a member is removed in the
        // adapters; contacts get no id string.
        return detail
    }

    companion object {
        /**
         * Distinct codes let onActivityResult tell which picker returned.
         */
        const val REQUEST_JOINED_CODE = 0x01
        const val REQUEST_OBSERVER_CODE = 0x02
        const val REQUEST_CONTACT_CODE = 0x03
    }
}
