/*
 * Fills each row of a client lead list from the matching item in the base adapter's data list,
 * showing the lead's name, phone and company name. The base adapter holds dataList and inflates
 * rows from getLayoutId, and getViewHolder wraps each row in the nested ViewHolder that
 * onBindViewHolder writes to.
 */
package com.dalrerel.cloudcoach.act.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.model.GetClientLinkListEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class GetClientLinkListAdapter(context: Context): BaseAdapter<GetClientLinkListEntity>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // The cast holds because getViewHolder returns this ViewHolder type for every row.
        val viewHolder: ViewHolder = holder as ViewHolder

        val entity = dataList?.get(position)

        viewHolder.clueName?.text = entity?.clue_name

        // A null phone becomes an empty string, so the separator is still shown: "555" shows " |
        // 555", while null or "" shows " | ".
        val phone = entity?.clue_phone?: ""
        if (phone.isNotEmpty()) {
            viewHolder.phone?.text = " | ${entity?.clue_phone}"
        } else {
            viewHolder.phone?.text = " | "
        }

        viewHolder.companyName?.text = entity?.clue_company_name
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_get_client_link_list_item
    }

    class ViewHolder(itemView: View?) : BaseViewHolder(itemView){
        var clueName: TextView? = itemView?.findViewById(R.id.clueName)
        var unreadView: TextView? = itemView?.findViewById(R.id.unreadView)
        var phone: TextView? = itemView?.findViewById(R.id.phone)
        var companyName: TextView? = itemView?.findViewById(R.id.companyName)
        var clueLayout: ViewGroup? = itemView?.findViewById(R.id.clueLayout)
    }

}
