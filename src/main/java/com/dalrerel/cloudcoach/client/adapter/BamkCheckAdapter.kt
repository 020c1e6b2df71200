/*
 * Shows a list of bank records, each row a single text view with the bank name and its CNAPS code
 * on two lines. The base adapter gets the row layout from getLayoutId, wraps each inflated row
 * with getViewHolder, and fills it in onBindViewHolder from dataList.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.BankCheckItem
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class BamkCheckAdapter(context: Context): BaseAdapter<BankCheckItem>(context) {
    class CompanyCheckViewHolder(itemView: View?): BaseViewHolder(itemView) {
        var textName: TextView? = null
        init {
            textName = itemView?.findViewById(R.id.comp_check_name)
        }
    }
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The cast holds only because getViewHolder always creates a CompanyCheckViewHolder; a
        // holder of another type would throw ClassCastException here.
        val companyHolder = holder as CompanyCheckViewHolder
        val dto = if (dataList == null)
            null
        else
            dataList!![position]
        companyHolder.textName?.setText(
            "名称:${dto?.bank_name}\n联行号:${dto?.cnaps_code}"
        )
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return CompanyCheckViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_bank_name_list_item;
    }
}
