/*
 * Turns SelectOrgMemberAdapter's rows into single-choice selection. A click is ignored for rows
 * listed in filterData or marked as not selectable. Otherwise it builds a Member from the row and,
 * if that member is already checked, removes it from checkData; if not, it replaces whatever
 * checkData held. The change is reported through selectedChanged, and every row is then rebound.
 */
package com.dalrerel.cloudcoach.comm.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class SingleSelectMemberAdapter : SelectOrgMemberAdapter {


    constructor(context: Context) : super(context)

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return SelectOrgMemberAdapter.ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val userHolder = holder as ViewHolder
        val user = this.dataList?.get(position)
        userHolder.itemView.setOnClickListener {
            // Rows whose userid is a key in filterData ignore clicks entirely.
            if (this.filterData.containsKey(user?.userid)) return@setOnClickListener

            if (user != null && !user.isCanSelect) {
                return@setOnClickListener
            }

            // A fresh Member is built on each click from userid, realname and head, so onRemove
            // receives a new object rather than the one stored in checkData.
            var member = Member()
            member.id = user?.userid
            member.name = user?.realname
            member.head = user?.head
            if (checkData.containsKey(user?.userid)) {
                selectedChanged?.onRemove(member)
                checkData.remove(user?.userid)
            }else {
                // Single selection: drop any previous choice first
                var id = user?.userid ?: ""
                checkData.clear()
                checkData.put(id, member)
                selectedChanged?.onAdd(member)
            }
            // Rebinding every row lets the previously checked row show its unchecked state.
            notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_org_member_item;
    }
}
