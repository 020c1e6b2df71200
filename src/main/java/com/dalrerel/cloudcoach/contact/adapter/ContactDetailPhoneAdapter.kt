/*
 * Shows a list of phone-number strings, one per row, writing each string into the row's editPhone
 * view. The base adapter supplies the data list and the row layout comes from getLayoutId.
 */
package com.dalrerel.cloudcoach.contact.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

open class ContactDetailPhoneAdapter(context : Context) : BaseAdapter<String>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(baseViewHolder, position)
        val holder:ViewHolder = baseViewHolder as ViewHolder
        // A null list or item leaves the view with null text, so the row appears blank.
        val item:String? = dataList?.get(position)
        holder.editPhone?.text = item
    }
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var phoneTitle: TextView? = itemView?.findViewById(R.id.phoneTitle)
        var editPhone: TextView? = itemView?.findViewById(R.id.editPhone)

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contact_detail_phone_list_item
    }

}
