/*
 * Reuses FollowAdapter's view holders unchanged, except that each holder's record view, when
 * present, gets recordType 4.
 */
package com.dalrerel.cloudcoach.clue.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.adapter.FollowAdapter

open class ClueFollowAdapter(context: Context) : FollowAdapter(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {

        val followViewHolder = super.getViewHolder(itemView) as FollowViewHolder
        followViewHolder.recordView?.recordType = 4

        return followViewHolder
    }

}
