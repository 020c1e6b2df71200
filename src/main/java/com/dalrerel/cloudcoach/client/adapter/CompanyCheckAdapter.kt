/*
 * Shows a plain list of strings, one per row in a single TextView. The holder looks that view up
 * once, and onBindViewHolder writes the string at the bound position into it.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

/**
 * 公司名称列表
 */
class CompanyCheckAdapter(context: Context) : BaseAdapter<String?>(context) {

    class CompanyCheckViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textName: TextView?

        init {
            textName = itemView?.findViewById(R.id.textName)
        }
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return CompanyCheckViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val clientViewHolder = holder as CompanyCheckViewHolder
        val item = dataList?.get(position)

        // A null entry, or a null list, leaves the TextView empty rather than throwing.
        clientViewHolder.textName?.text = item
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_company_name_list_item
    }
}
