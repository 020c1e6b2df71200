/*
 * Shows each ContactItemBean's name in a row built from ch_clientdetail_contact_item. ViewHolder
 * looks up the name and head views once, when the row is created. onBindViewHolder then reads the
 * bean at that position from the inherited dataList and writes its name into the row.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.contact.model.ContactItemBean

class ClientDetailContactAdapter(context: Context) :
    BaseAdapter<ContactItemBean>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_clientdetail_contact_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        var holder = holder as ViewHolder
        // If dataList or the item is null, the safe calls pass null to setText and the name view
        // is left blank.
        val contactItemBean = dataList?.get(position)
        holder?.name?.setText(contactItemBean?.name)
    }

    class ViewHolder(itemView: View?) :
        BaseViewHolder(itemView) {
        var name: TextView? = itemView?.findViewById(R.id.name)
        var head: ImageView? = itemView?.findViewById(R.id.head)

    }
}
