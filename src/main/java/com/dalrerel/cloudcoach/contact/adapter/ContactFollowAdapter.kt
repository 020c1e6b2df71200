/*
 * Reuses FollowAdapter's rows and holders, and only sets each holder's record view to record type
 * 3 when the holder is created, so contact follow-ups are told apart from other kinds.
 */
package com.dalrerel.cloudcoach.contact.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.adapter.FollowAdapter

open class ContactFollowAdapter(context: Context) : FollowAdapter(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        val viewHolder: FollowViewHolder = super.getViewHolder(itemView) as FollowViewHolder

        // 设置类型为联系人跟进
        viewHolder.recordView?.recordType = 3
        return viewHolder
    }
}
