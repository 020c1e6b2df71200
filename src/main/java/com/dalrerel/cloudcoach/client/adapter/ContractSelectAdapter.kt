/*
 * Lists ContractSelectItem entries, each row showing a name and a phone number. ContractViewHolder
 * looks both TextViews up once. onBindViewHolder writes the item at the bound position into them,
 * and getLayoutId names the row layout those ids come from.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ContractSelectItem
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

/**
 * 选择联系人
 */
open class ContractSelectAdapter(context: Context) : BaseAdapter<ContractSelectItem?>(context) {

    class ContractViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textName: TextView?
        var phoneName: TextView?

        init {
            textName = itemView?.findViewById(R.id.textName)
            phoneName = itemView?.findViewById(R.id.phoneName)
        }
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ContractViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The cast holds only for holders built by getViewHolder; a null list or item leaves both
        // fields empty instead of throwing.
        val clientViewHolder = holder as ContractViewHolder
        val item = dataList?.get(position)

        clientViewHolder.textName?.text = item?.name

        clientViewHolder.phoneName?.text = item?.phone

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_list_item
    }
}
