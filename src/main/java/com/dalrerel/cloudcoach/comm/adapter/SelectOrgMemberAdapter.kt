/*
 * Adds selection to OrgMemberAdapter's member rows. A row's check icon has three states: ticked if
 * its userid is in checkData, unticked if the entity allows selection, and a fixed "selected" icon
 * otherwise. Rows whose userid is a key of filterData hide the icon and ignore taps. A tap on a
 * selectable row builds a Member copy of the entity, then toggles it in checkData, tells the
 * listener and redraws that row.
 */
package com.dalrerel.cloudcoach.comm.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.model.OrgEntity
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

open class SelectOrgMemberAdapter(context: Context) : OrgMemberAdapter(context) {
    var selectedChanged: SelectedChanged? = null
    var checkData = HashMap<String, CommMember>()
    /**
     * Only the keys are read, as userids to hide and block; the values are not used here.
     */
    var filterData = HashMap<String, String>()

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as ViewHolder
        val entity: OrgEntity.MemberListEntity? = this.dataList?.get(position)
        // checkData is checked first, so an entry present there shows as ticked even if the entity
        // cannot be selected.
        if (checkData.containsKey(entity?.userid)) {
            viewHolder.checkedImg?.setImageResource(getCheckResId())
        } else if (entity != null && entity.isCanSelect) {
            viewHolder.checkedImg?.setImageResource(getUnCheckResId())
        } else {
            viewHolder.checkedImg?.setImageResource(getSelectedResId())
        }

        if (filterData.containsKey(entity?.userid)) {
            viewHolder.checkedImg?.visibility = View.INVISIBLE
        } else {
            viewHolder.checkedImg?.visibility = View.VISIBLE
        }

        // Forwards taps on the user-info area to the row's own click listener below, so both areas
        // toggle the same way.
        viewHolder.userInfoView?.setOnClickListener {
            holder.itemView.performClick()
        }

        viewHolder.itemView.setOnClickListener {
            if (filterData.containsKey(entity?.userid)) {
                return@setOnClickListener
            }
            // A null entity is not stopped here and goes on to the toggle with null fields.
            if (entity != null) {
                if (!entity.isCanSelect) {
                    return@setOnClickListener
                }
            }
            // checkData stores this newly built Member rather than the list entity, so getSelected
            // returns Member objects carrying only these five fields.
            val member = Member()
            member.id = entity?.userid
            member.name = entity?.realname
            member.head = entity?.head
            member.departmentid = entity?.departmentid
            member.deptName = entity?.deptName
            // When removing, onRemove runs before the entry leaves the map. When adding, onAdd
            // runs after the entry is stored.
            if (checkData.containsKey(entity?.userid)) {
                selectedChanged?.onRemove(member)
                checkData.remove(entity?.userid)
            } else {
                checkData[entity?.userid ?: ""] = member
                selectedChanged?.onAdd(member)
            }
            notifyItemChanged(position)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_org_member_item
    }

    open fun getSelectedResId(): Int {
        return R.mipmap.ch_clientdetail_contact_selected_ico
    }

    fun getUnCheckResId(): Int {
        return R.mipmap.ch_clientdetail_contact_normal_ico
    }

    fun getCheckResId(): Int {
        return R.mipmap.ch_clientdetail_contact_choice_ico
    }

    class ViewHolder(itemView: View) : OrgMemberAdapter.ViewHolder(itemView) {
        var checkedImg: ImageView? = itemView.findViewById(R.id.checkedImg)
    }

    interface SelectedChanged {
        fun onAdd(entity: CommMember?)

        fun onRemove(entity: CommMember?)
    }

    /**
     * Returns a new list, so callers cannot change checkData through it. Its order follows HashMap
     * iteration.
     */
    fun getSelected(): ArrayList<CommMember> {
        val list = ArrayList<CommMember>()
        list.addAll(checkData.values)
        return list
    }

    public fun addSelectedChanged(selectedChanged: SelectedChanged) {
        this.selectedChanged = selectedChanged
    }


}
