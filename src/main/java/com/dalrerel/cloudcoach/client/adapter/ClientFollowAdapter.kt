/*
 * Reuses FollowAdapter's rows for client follow-up records. The only difference is that each
 * holder created here has its recordView given recordType 2.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.adapter.FollowAdapter

/**
 * 客户跟进 记录适配器
 */
open class ClientFollowAdapter(context: Context) : FollowAdapter(context) {


    override fun getViewHolder(itemView: View): BaseViewHolder {
        // The cast assumes the parent creates a FollowViewHolder.
        var viewHolder = super.getViewHolder(itemView) as FollowViewHolder
        viewHolder.recordView?.recordType = 2
        return viewHolder
    }

}
