/*
 * Shows a plain list of SelectItem names, one TextView per row, on the ch_select_item layout. Row
 * taps still reach OnItemClick through BaseAdapter.
 */
package com.dalrerel.cloudcoach.comm.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.SelectItem
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class SelectItemAdapter : BaseAdapter<SelectItem> {

    constructor(context: Context) : super(context)

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_item
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Calling super keeps the row tap that passes this position to OnItemClick.
        super.onBindViewHolder(holder, position)

        val item = dataList?.get(position)

        val mholder = holder as ViewHolder
        // A null item leaves the text as null, so the row shows empty.
        mholder.textName?.text = item?.name
    }

    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {

        var textName: TextView? = itemView?.findViewById(R.id.textName)

    }
}
