/*
 * Makes the organisation member picker single-select: checkedList and the selected adapter keep
 * only the most recently added member. Removing any member clears them both.
 */
package com.dalrerel.cloudcoach.comm.fragment

import com.dalrerel.cloudcoach.comm.adapter.OrgMemberAdapter
import com.dalrerel.cloudcoach.comm.adapter.SelectOrgMemberAdapter
import com.dalrerel.cloudcoach.comm.adapter.SingleSelectMemberAdapter
import com.dalrerel.cloudcoach.comm.model.CommMember

/**
 * 单选
 */
open class SingleSelectMemberFragment : SelectOrgMemberFragment() {

    /**
     * Returns null until the fragment is created, and builds the adapter and its listener only on
     * the first call, reusing them afterwards.
     */
    override fun getMemberAdapter(): OrgMemberAdapter? {
        if (!isCreated) {
            return null
        }
        if (contactAdapter == null) {
            contactAdapter = SingleSelectMemberAdapter(requireActivity())
            (contactAdapter as SingleSelectMemberAdapter).addSelectedChanged(object : SelectOrgMemberAdapter.SelectedChanged {
                override fun onAdd(member: CommMember?) {
                    // The list is cleared before adding, so a new pick replaces the previous one;
                    // a null member makes the !! throw.
                    selectedAdapter?.dataList?.clear()
                    selectedAdapter?.dataList?.add(member!!)
                    selectedAdapter?.notifyDataSetChanged()
                    checkedList.clear()
                    member?.let {
                        checkedList.add(it)
                    }

                }

                override fun onRemove(member: CommMember?) {
                    // Clears everything, whichever member was removed.
                    selectedAdapter?.dataList?.clear()
                    selectedAdapter?.notifyDataSetChanged()
                    checkedList.clear()
                }
            })
        }
        return contactAdapter as SingleSelectMemberAdapter
    }


}
