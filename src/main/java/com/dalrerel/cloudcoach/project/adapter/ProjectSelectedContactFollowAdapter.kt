/*
 * Binds rows through ProjectSelectedMemberAdapter, then replaces the head click listener so it
 * reports the member's commId, or an empty string. Tool cell binding is inherited unchanged.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ProjectSelectedContactFollowAdapter(context: Context) :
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

}
