/*
 * Shows a list of clue groups in which tapping a row toggles that group's isChoose flag, so any
 * number of groups can be marked at once. The chosen state lives on each ClueGroupItem, and the
 * check icon is redrawn from it.
 */
package com.dalrerel.cloudcoach.clue.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.model.ClueGroupItem
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ClueGroupAdapter(context: Context) :
    BaseAdapter<ClueGroupItem>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {

        return ViewHolder(itemView)
    }
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val groupItem = dataList?.get(position)
        viewHolder.groupName?.text = groupItem?.name ?: ""
        // Visibility is set in both branches because holders are recycled and would otherwise keep
        // the previous row's icon.
        if(groupItem != null && groupItem.isChoose){
            viewHolder.chooseButton?.visibility = View.VISIBLE
        } else {
            viewHolder.chooseButton?.visibility = View.GONE
        }

        viewHolder.itemLayout?.setOnClickListener {
            if(groupItem != null) {
                groupItem.isChoose = !groupItem.isChoose
            }
            // Redraws every row after a toggle so the check icon follows the new flag; a null item
            // still triggers the redraw.
            notifyDataSetChanged()
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clue_group_item;
    }

    class ViewHolder : BaseViewHolder {
        var groupName: TextView? = null
        var chooseButton: ImageView? = null
        var itemLayout: LinearLayout? = null

        constructor(itemView: View?) : super(itemView) {

            groupName = itemView?.findViewById(R.id.groupName);
            chooseButton = itemView?.findViewById(R.id.chooseButton);
            itemLayout = itemView?.findViewById(R.id.itemLayout);

        }
    }
}
