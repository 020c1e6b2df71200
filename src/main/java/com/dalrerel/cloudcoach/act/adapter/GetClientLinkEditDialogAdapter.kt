/*
 * Shows a dialog list of ActSelectMultistage items in one of three row styles, picked for the
 * whole list by adapterType: plain names, required fields with a tick icon, or optional fields
 * with a tick icon and a yes/no radio pair for "must". getItemViewType turns adapterType into a
 * view type, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the item
 * to that style's template class before drawing it. Taps change the item's selected or ismust flag
 * in place and call notifyDataSetChanged, so every row is redrawn from the updated items and the
 * data list itself holds the user's choices.
 */
package com.dalrerel.cloudcoach.act.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.model.ActSelectMultistage
import com.dalrerel.cloudcoach.act.model.GetClientLinkEditTemplate
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class GetClientLinkEditDialogAdapter(context: Context) : BaseAdapter<ActSelectMultistage>(context) {

    /**
     * Every row inside the data list uses this one style; a value other than the three constants
     * falls back to the normal style.
     */
    var adapterType = NORMAL_TYPE

    companion object {
        const val NORMAL_TYPE = 0
        const val REQ_FIELD_TYPE = 1
        const val OPTIONAL_FIELD_TYPE = 2
    }

    /**
     * A position inside the list takes its type from adapterType, so REQ_FIELD_TYPE gives 1 for
     * every item; a position past the end is passed to the superclass.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position in 0 until dataList?.size!!) {
            when (adapterType) {
                NORMAL_TYPE -> 0
                REQ_FIELD_TYPE -> 1
                OPTIONAL_FIELD_TYPE -> 2
                else -> 0
            }
        } else super.getItemViewType(position)
    }

    /**
     * These numbers match getItemViewType: 1 uses the required-field layout, 2 the optional-field
     * layout, and 0 or any other value the normal layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when(viewType) {
            1 -> ReqFieldViewHolder(LayoutInflater.from(context).inflate(R.layout.ch_get_client_link_edit_req_dialog_item, parent, false))
            2 -> OptionalFieldViewHolder(LayoutInflater.from(context).inflate(R.layout.ch_get_client_link_edit_opt_dialog_item, parent, false))
            0 -> NormalViewHolder(LayoutInflater.from(context).inflate(R.layout.ch_get_client_link_edit_nor_dialog_item, parent, false))
            else -> NormalViewHolder(LayoutInflater.from(context).inflate(R.layout.ch_get_client_link_edit_nor_dialog_item, parent, false))
        }
    }

    /**
     * Returns the normal holder, which matches the layout that getLayoutId returns.
     */
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return NormalViewHolder(itemView)
    }

    override fun onBindViewHolder(rawHolder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(rawHolder, position)
        val item = dataList?.get(position) as ActSelectMultistage

        // Type 1 needs items that are GetClientLinkEditTemplate.ReqField and type 2 needs
        // ComFieldArr, because each branch casts the item to that class.
        when (getItemViewType(position)) {
            0 -> {
                val holder = rawHolder as NormalViewHolder
                holder.textName?.text = item.getStageName()
            }
            1 -> {
                val holder = rawHolder as ReqFieldViewHolder
                holder.bindView(holder, item)
                // This cast smart-casts item, so the click listener below can write its selected
                // flag.
                item as GetClientLinkEditTemplate.ReqField

                // setOnClickListener replaces any listener set by an earlier bind, so a reused
                // holder acts on the item now at this position.
                holder.itemViewLayout?.setOnClickListener {
                    // A mandatory field stays selected when tapped. Any other field toggles, so
                    // false becomes true and true becomes false.
                    if (item.isMust()) {
                        item.selected = true
                    } else {
                        item.selected = !item.isSelected()
                    }

                    // Rebinding all rows redraws each tick icon from the changed flags.
                    notifyDataSetChanged()
                }

            }
            2 -> {
                val holder = rawHolder as OptionalFieldViewHolder
                holder.bindView(holder, item)
                item as GetClientLinkEditTemplate.ComFieldArr

                holder.itemViewLayout?.setOnClickListener {
                    item.selected = !item.isSelected()
                    notifyDataSetChanged()
                }

                // The radio buttons write ismust straight into the item, and bindView checks the
                // matching button when the rows are rebound.
                holder.mustYes?.setOnClickListener {
                    item.ismust = true
                    notifyDataSetChanged()
                }

                holder.mustNo?.setOnClickListener {
                    item.ismust = false
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_get_client_link_edit_nor_dialog_item
    }

    class NormalViewHolder(itemView: View?) : BaseViewHolder(itemView){
        var textName: TextView? = itemView?.findViewById(R.id.textName)

    }

    // 必填字段
    class ReqFieldViewHolder(itemView: View?) : BaseViewHolder(itemView){
        var textName: TextView? = itemView?.findViewById(R.id.textName)
        var checkbox: ImageView? = itemView?.findViewById(R.id.checkbox)
        var itemViewLayout: LinearLayout? = itemView?.findViewById(R.id.itemViewLayout)

        /**
         * Mandatory fields get their own icon, because they are always shown as selected and
         * cannot be toggled.
         */
        fun getSelectedResId(): Int {
            return R.mipmap.ch_clientdetail_contact_selected_ico
        }

        fun getCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_choice_ico
        }

        fun getUnCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_normal_ico
        }

        /**
         * A mandatory item is also set to selected = true here, so it counts as chosen even if it
         * is never tapped. Any other item shows the check or uncheck icon according to its
         * selected flag.
         */
        fun bindView(viewHolder: ReqFieldViewHolder, rawItem: ActSelectMultistage) {
            val item = rawItem as GetClientLinkEditTemplate.ReqField
            viewHolder.textName?.text = rawItem.getStageName()
            if (rawItem.isMust()) {
                viewHolder.checkbox?.setImageResource(getSelectedResId())
                item.selected = true
            } else {

                if (rawItem.isSelected()) {
                    viewHolder.checkbox?.setImageResource(getCheckResId())
                } else {
                    viewHolder.checkbox?.setImageResource(getUnCheckResId())
                }
            }
        }
    }

    // 可选字段
    class OptionalFieldViewHolder(itemView: View?) : BaseViewHolder(itemView){
        var textName: TextView? = itemView?.findViewById(R.id.textName)
        var checkbox: ImageView? = itemView?.findViewById(R.id.checkbox)
        var mustRadioGroup: RadioGroup? = itemView?.findViewById(R.id.mustRadioGroup)
        var mustYes: RadioButton? = itemView?.findViewById(R.id.mustYes)
        var mustNo: RadioButton? = itemView?.findViewById(R.id.mustNo)
        var itemViewLayout: LinearLayout? = itemView?.findViewById(R.id.itemViewLayout)

        fun getCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_choice_ico
        }

        fun getUnCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_normal_ico
        }

        /**
         * The icon follows the selected flag and the radio group follows isMust. Checking a button
         * by its view id leaves only one of yes or no checked.
         */
        fun bindView(viewHolder: OptionalFieldViewHolder, rawItem: ActSelectMultistage) {
            val item = rawItem as GetClientLinkEditTemplate.ComFieldArr
            viewHolder.textName?.text = rawItem.getStageName()

            if (rawItem.isSelected()) {
                viewHolder.checkbox?.setImageResource(getCheckResId())
            } else {
                viewHolder.checkbox?.setImageResource(getUnCheckResId())
            }

            if (rawItem.isMust()) {
                viewHolder.mustYes?.id?.let {
                    viewHolder.mustRadioGroup?.check(it)
                }
            } else {
                viewHolder.mustNo?.id?.let {
                    viewHolder.mustRadioGroup?.check(it)
                }
            }
        }
    }
}
