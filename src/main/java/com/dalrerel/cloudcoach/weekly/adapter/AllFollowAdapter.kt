/*
 * Creates the parent follow holders unchanged except that each holder's record view, if present,
 * gets record type 9.
 */
package com.dalrerel.cloudcoach.weekly.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.adapter.FollowAdapter

open class AllFollowAdapter(context: Context) : FollowAdapter(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        // The cast requires the parent adapter to build a FollowViewHolder.
        val viewHolder = super.getViewHolder(itemView) as FollowViewHolder
        viewHolder.recordView?.recordType = 9;
        return viewHolder;
    }
}
