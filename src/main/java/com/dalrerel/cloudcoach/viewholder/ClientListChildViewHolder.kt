/*
 * Binds one client row of a client list: the name, an optional contact line, an unread marker, and
 * a click that opens that client's detail by id.
 */
package com.dalrerel.cloudcoach.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientListSub
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager

open class ClientListChildViewHolder(itemView: View?): BaseViewHolder(itemView) {

    var textName: TextView? = itemView?.findViewById(R.id.textName)
    var contentName: TextView? = itemView?.findViewById(R.id.contentName)
    var unreadView: TextView? = itemView?.findViewById(R.id.unreadView)

    @SuppressLint("SetTextI18n", "NonConstantResourceId")
    open fun bindView(
        clientViewHolder: ClientListChildViewHolder,
        item: ClientListSub,
    ) {
        // Writes into the holder passed in rather than into this one; each bind replaces the click
        // listener, so a recycled row opens the current item.
        clientViewHolder.textName?.text = item.name
        if(item.contact.toString().isEmpty()){
            clientViewHolder.contentName?.visibility = View.INVISIBLE
        }else{
            clientViewHolder.contentName?.visibility = View.VISIBLE
            clientViewHolder.contentName?.text = item.contact
        }
        clientViewHolder.itemView.setOnClickListener {
            AppManager.gotoClientDetail(item.id)
        }
        // INVISIBLE keeps the marker's space in the layout; for example fo_count 0 and msg_count 2
        // sum to 2, so the marker shows.
        if(item.fo_count.plus(item.msg_count) > 0){
            clientViewHolder.unreadView?.visibility = View.VISIBLE
        }else{
            clientViewHolder.unreadView?.visibility = View.INVISIBLE
        }
    }
}
