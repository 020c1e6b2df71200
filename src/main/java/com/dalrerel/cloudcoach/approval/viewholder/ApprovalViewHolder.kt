/*
 * Finds the four text views of one approval row once, when the holder is built; each stays null if
 * itemView is null or has no view with that id.
 */
package com.dalrerel.cloudcoach.approval.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ApprovalViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var approvalContent: TextView? = itemView?.findViewById(R.id.approvalContent)

    var peopleText: TextView? = itemView?.findViewById(R.id.peopleText)

    var submitTime: TextView? = itemView?.findViewById(R.id.submitTime)

    var depName: TextView? = itemView?.findViewById(R.id.depName)
}
