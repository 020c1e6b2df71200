/*
 * Caches the single text view of an audit list's top row.
 */
package com.dalrerel.cloudcoach.project.viewholder

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class AuditTopViewHolder(itemView: View?)  : BaseViewHolder(itemView) {

    var txtUser: TextView? = null

    init {
        // The layout id looked up is itemTV, not txtUser.
        txtUser = itemView?.findViewById(R.id.itemTV)
    }

}
