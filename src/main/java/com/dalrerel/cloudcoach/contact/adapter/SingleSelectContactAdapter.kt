/*
 * Narrows SelectContactAdapter to a single choice by replacing the row click listener after the
 * base bind has set its own.
 */
package com.dalrerel.cloudcoach.contact.adapter

import android.content.Context

import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class SingleSelectContactAdapter(context: Context) : SelectContactAdapter(context) {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = dataList?.get(position)
        holder.itemView?.setOnClickListener() {

            if (checkData.containsKey(item?.commId ?: "")) {
                checkData.remove(item?.commId ?: "")
                selectedChanged?.onRemove(item)
            } else {
                //单选
                checkData.clear()
                // Clearing first leaves at most one entry, and the member chosen before is dropped
                // without an onRemove call.
                checkData.put(item?.commId ?: "", item!!)
                selectedChanged?.onAdd(item)
            }
            notifyDataSetChanged()

        }
    }

}
