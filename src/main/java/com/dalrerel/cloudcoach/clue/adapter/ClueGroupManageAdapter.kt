/*
 * Shows clue groups for management: a tap on an editable name is reported to an OnEditClick
 * listener, and a tap on the delete icon to an OnDelClick listener. Each row's colour, tap
 * handling and delete icon come from the item's canEdit, canEditName and canDel checks. The caller
 * registers at most one listener of each kind through the setters, and a later call replaces the
 * earlier one.
 */
package com.dalrerel.cloudcoach.clue.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.model.ClueGroupItem
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ClueGroupManageAdapter(context: Context) :
    BaseAdapter<ClueGroupItem>(context) {

    /**
     * Null until a setter is called; taps made before then do nothing.
     */
    protected var delListener : OnDelClick? = null
    protected var editListener : OnEditClick? = null

    override fun getViewHolder(itemView: View): BaseViewHolder {

        return ViewHolder(itemView)
    }
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val groupItem = dataList?.get(position)
        viewHolder.groupName?.text = groupItem?.name ?: ""

        // Every branch sets the text colour, the delete visibility and a name click listener, so a
        // recycled holder never keeps the previous row's state; the empty listeners replace an
        // earlier edit handler.
        if (groupItem != null && groupItem!!.canEdit()) {
            if(groupItem!!.canEditName()) {
                viewHolder.groupName?.setOnClickListener{
                    if(editListener != null) {
                        editListener!!.OnEditClick(groupItem)
                    }
                }
                viewHolder.groupName?.setTextColor(context!!.resources.getColor(R.color.first_title_color))
            } else{
                viewHolder.groupName?.setTextColor(context!!.resources.getColor(R.color.other_title_color))
                // This hiding is overridden by the canDel check below, which sets the icon for
                // every editable item.
                viewHolder.delButton?.visibility = View.GONE
                viewHolder.groupName?.setOnClickListener{

                }
            }
            if(groupItem!!.canDel()) {
                viewHolder.delButton?.visibility = View.VISIBLE
            } else{
                viewHolder.delButton?.visibility = View.GONE
            }
        } else{
            // A null item, or one that cannot be edited, shows greyed, has no delete icon and
            // ignores taps on its name.
            viewHolder.groupName?.setTextColor(context!!.resources.getColor(R.color.other_title_color))
            viewHolder.delButton?.visibility = View.GONE
            viewHolder.groupName?.setOnClickListener{

            }
        }

        // Attached on every row but reachable only where the icon is visible; the item, which may
        // be null, is passed as is.
        viewHolder.delButton?.setOnClickListener{
            if(delListener != null) {
                delListener!!.OnDelClick(groupItem)
            }
        }

    }

    /**
     * Stores a single delete listener, replacing any earlier one; rows bound before the call pick
     * it up on their next tap, since the click reads the field then.
     */
    open fun setOnDelClick(delListener : OnDelClick) {
        this.delListener = delListener;
    }

    open fun setOnEditClick(editListener : OnEditClick) {
        this.editListener = editListener;
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clue_group_manage_item;
    }

    class ViewHolder : BaseViewHolder {
        var groupName: TextView? = null
        var delButton: ImageView? = null

        constructor(itemView: View?) : super(itemView) {

            groupName = itemView?.findViewById(R.id.groupName);
            delButton = itemView?.findViewById(R.id.delButton);

        }
    }

    interface OnDelClick{
        fun OnDelClick(view : ClueGroupItem?)
    }
    interface OnEditClick {
        fun OnEditClick(view : ClueGroupItem?)
    }
}
