/*
 * Shows a list of SelectItem labels where at most one is highlighted. The highlight is kept in
 * each item's own selected flag, so it lives in the shared data list, not in the adapter.
 * onBindViewHolder reads that flag to pick the drawable and text colour. OnClickSelected changes
 * the flags and then redraws every row.
 */
package com.dalrerel.cloudcoach.comm.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.SelectItem
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class SelectItemChildAdapter(context: Context) : BaseAdapter<SelectItem>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The cast holds because getViewHolder always creates this class's ViewHolder.
        val viewHolder = holder as ViewHolder
        val entity=dataList?.get(position)
        viewHolder.textName?.text=entity?.name
        // A selected item gets the pressed shape with white text; any other item gets the normal
        // shape with the record_select_button colour.
        if(entity?.selected as Boolean){
            viewHolder.textName?.setBackgroundResource(R.drawable.ch_record_select_button_press_shape)
            viewHolder.textName?.setTextColor(context?.resources?.getColor(R.color.white) as Int)
        }
        else{
            viewHolder.textName?.setBackgroundResource(R.drawable.ch_record_select_button_normal_shape)
            viewHolder.textName?.setTextColor(context?.resources?.getColor(R.color.record_select_button) as Int)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_item
    }

    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textName: TextView? = itemView?.findViewById(R.id.textName)
    }

    /**
     * Clears the flag on every item first, so at most one item stays selected; passing null leaves
     * none selected. The whole list is redrawn because the previously selected row's position is
     * not tracked.
     */
    fun OnClickSelected(entity: SelectItem?) {
        dataList!!.forEach{
            it.selected=false
        }
        if(null!=entity)
            entity.selected=true
        notifyDataSetChanged()
    }
}
