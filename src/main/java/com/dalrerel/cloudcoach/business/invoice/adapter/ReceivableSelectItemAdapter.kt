/*
 * Shows receivables as a two-level list of header rows and child rows. getItemViewType picks each
 * row's type from the item's isHeader flag, and onCreateViewHolder inflates the matching layout
 * and holder for that type. onBindViewHolder then casts the holder back to that class and hands it
 * the item and position. The casts hold only while these three methods map each type to the same
 * holder class.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.ReceivableSelectItemModel
import com.dalrerel.cloudcoach.business.invoice.viewholder.ReceivableSelectItemParentViewHolder
import com.dalrerel.cloudcoach.business.invoice.viewholder.ReceivableSelectItemViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import java.util.Objects

class ReceivableSelectItemAdapter(context: Context):BaseAdapter<ReceivableSelectItemModel>(context) {


    /**
     * Binding is left entirely to the holder's bindView, and the base class's onBindViewHolder is
     * not called.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = if (null != dataList) dataList[position] else null
        // Throws NullPointerException with this message when there is no item, for example when
        // dataList is null, before any cast is tried.
        Objects.requireNonNull(
            item,
            "null cannot be cast to non-null type com.dalrerel.cloudcoach.business.invoice.model.ReceivableSelectItemModel"
        )

        val type = getItemViewType(position)
        if(type == ReceivableSelectItemModel.ITEM_TYPE_PARENT){
            val viewHolder = holder as ReceivableSelectItemParentViewHolder
            viewHolder.bindView(item!!,position)
        }else if(type == ReceivableSelectItemModel.ITEM_TYPE_CHILD){
            val viewHolder = holder as ReceivableSelectItemViewHolder
            viewHolder.bindView(item!!,position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if(viewType == ReceivableSelectItemModel.ITEM_TYPE_PARENT){
            val view = LayoutInflater.from(context).inflate(R.layout.ch_receivable_select_item_parent,parent,false)
            return ReceivableSelectItemParentViewHolder(view)
        }else if(viewType == ReceivableSelectItemModel.ITEM_TYPE_CHILD){
            val view = LayoutInflater.from(context).inflate(R.layout.ch_receivable_select_item_layout,parent,false)
            return ReceivableSelectItemViewHolder(view)
        }else{
            val view = LayoutInflater.from(context).inflate(R.layout.ch_receivable_select_item_layout,parent,false)
            return ReceivableSelectItemViewHolder(view)
        }
    }

    /**
     * An item with isHeader true becomes ITEM_TYPE_PARENT and every other item becomes
     * ITEM_TYPE_CHILD, so binding only ever sees these two types.
     */
    override fun getItemViewType(position: Int): Int {
        val item = if (null != dataList) dataList[position] else null
        Objects.requireNonNull(
            item,
            "null cannot be cast to non-null type com.dalrerel.cloudcoach.business.invoice.model.ReceivableSelectItemModel"
        )
        return if(item!!.isHeader){
            ReceivableSelectItemModel.ITEM_TYPE_PARENT
        }else{
            ReceivableSelectItemModel.ITEM_TYPE_CHILD
        }
    }

    /**
     * These return the child holder and layout, matching the child branch of onCreateViewHolder.
     */
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ReceivableSelectItemViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_receivable_select_item_layout
    }
}
