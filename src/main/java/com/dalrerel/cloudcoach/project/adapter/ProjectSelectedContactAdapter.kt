/*
 * Binds CommMember rows through ProjectSelectedMemberAdapter, then replaces the click listeners
 * that binding set. A head tap reports the member's commId, or an empty string when there is none.
 * The add and remove buttons call the listener returned by getEvent directly.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ProjectSelectedContactAdapter(context: Context) :
        ProjectSelectedMemberAdapter(context) {

    override fun bindNormalData(holder: BaseViewHolder, position: Int) {
        super.bindNormalData(holder, position)
        val member: CommMember? = dataList?.get(position)
        val userViewHolder = holder as UserViewHolder
        val head = userViewHolder.head
        head?.setOnClickListener { v ->
            getEvent()?.onHeadClick(member?.commId ?: "")
        }
    }

    override fun bindToolData(holder: BaseViewHolder, position: Int) {
        super.bindToolData(holder, position)
        val toolViewHolder = holder as ToolViewHolder
        val addButton = toolViewHolder.addButton
        addButton?.setOnClickListener { v -> getEvent()?.onAddClick() }
        val subButton = toolViewHolder.subButton
        // setOnClickListener replaces any earlier listener, so this button now only reports
        // onDelComplete.
        subButton?.setOnClickListener { v ->
            getEvent()?.onDelComplete()
        }
    }
}
