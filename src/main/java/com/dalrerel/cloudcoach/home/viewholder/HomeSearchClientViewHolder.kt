/*
 * Binds one client row in the search results. The constructor finds four views once, and bindView
 * fills the name, a labelled realname line and a labelled dep_name line.
 */
package com.dalrerel.cloudcoach.home.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.HomeSearchItem
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class HomeSearchClientViewHolder : BaseViewHolder {

    var depName : TextView? = null
    var textClientName : TextView? = null
    var clientAddress : TextView? = null
    var tipInfoLayout : ViewGroup? = null


    constructor(itemView: View?) : super(itemView) {
        depName = itemView?.findViewById(R.id.depName)
        textClientName = itemView?.findViewById(R.id.textClientName)
        clientAddress = itemView?.findViewById(R.id.clientAddress)
        tipInfoLayout = itemView?.findViewById(R.id.tipInfoLayout)
    }

    /**
     * Writes to the viewHolder argument's fields, not to this holder's, so callers pass the holder
     * itself. Any view that was not found is skipped through ?.
     */
    fun bindView(viewHolder: HomeSearchClientViewHolder,item: HomeSearchItem) {
        viewHolder.textClientName?.setText(item.name)
        // Visibility is reset on every bind, so a recycled row shows this line whatever state it
        // was left in.
        viewHolder.clientAddress?.visibility = View.VISIBLE
        viewHolder.clientAddress?.setText("负责人:" + item.realname)
        viewHolder.depName?.setText("部门:" + item.dep_name)
    }
}
