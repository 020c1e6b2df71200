/*
 * Shows members as rows with a name, a phone and a check icon, and keeps the multi-selection in
 * checkData keyed by commId. Each bind draws the icon from that map. A row tap toggles the member
 * in the map, notifies the single SelectedChanged listener and redraws every row. Subclasses can
 * change the icons or the tap logic through the open methods.
 */
package com.dalrerel.cloudcoach.contact.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

open class SelectContactAdapter(context: Context) : BaseAdapter<CommMember>(context) {


    /**
     * Only one listener is held, and addSelectedChanged replaces any earlier one. When none is
     * set, taps still update checkData.
     */
    protected var selectedChanged: SelectedChanged? = null
    var checkData = HashMap<String, CommMember>()

    override fun getLayoutId(): Int {
        return R.layout.ch_select_contact_list_item
    }

    open fun getCheckResId(): Int {
        return R.mipmap.ch_clientdetail_contact_choice_ico
    }

    open fun getUnCheckResId(): Int {
        return R.mipmap.ch_clientdetail_contact_normal_ico
    }

    open fun getSelectedResId(): Int {
        return R.mipmap.ch_clientdetail_contact_selected_ico
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val item = dataList?.get(position)

        viewHolder.textName?.text = item?.commName
        viewHolder.textPhone?.text = item?.commPhone

        contactOperationMethod(item, viewHolder, position)
    }

    /***
     * 显示勾选状态，点击时切换勾选
     */
    open fun contactOperationMethod(user: CommMember?, viewHolder: ViewHolder, position: Int) {
        // The icon is taken from checkData at bind time, so the checked state survives view
        // recycling and scrolling.
        if (checkData.containsKey(user?.commId ?: "")) {
            viewHolder.checkbox?.setImageResource(getCheckResId())
        } else {
            viewHolder.checkbox?.setImageResource(getUnCheckResId())
        }

        viewHolder.itemView?.setOnClickListener() {
            if (checkData.containsKey(user?.commId ?: "")) {
                checkData.remove(user?.commId ?: "")
                selectedChanged?.onRemove(user)
            } else {
                // The member is stored under its commId, so a later tap or unCheckUser removes it
                // by that same id.
                checkData.put(user?.commId ?: "", user!!)
                selectedChanged?.onAdd(user)
            }
            // Every row is redrawn so the tapped row's icon reflects the updated map.
            notifyDataSetChanged()

        }

    }

    fun getSelected(): ArrayList<CommMember> {
        // A new list is returned, so the caller can change it without affecting checkData.
        val selected = ArrayList<CommMember>()
        selected.addAll(checkData.values)
        return selected
    }

    fun unCheckUser(member: CommMember?) {
        checkData.remove(member?.commId)
        // Uses the same listener as a tap, so removals made from outside keep the listener in step
        // with the map.
        selectedChanged?.onRemove(member)
        notifyDataSetChanged()
    }

    fun addSelectedChanged(selectedChanged: SelectedChanged) {
        this.selectedChanged = selectedChanged
    }

    fun getCheckedSize(): Int {
        return checkData.size
    }


    interface SelectedChanged {
        fun onAdd(member: CommMember?)
        fun onRemove(member: CommMember?)
    }

    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textName: TextView? = null
        var textPhone: TextView? = null
        var checkbox: ImageView? = null
        var userInfoView: LinearLayout? = null

        init {
            // Each view is null when the layout lacks its id, which is why callers use safe calls.
            textName = itemView?.findViewById(R.id.textName)
            textPhone = itemView?.findViewById(R.id.textPhone)
            checkbox = itemView?.findViewById(R.id.checkbox)
            userInfoView = itemView?.findViewById(R.id.userInfoView)
        }
    }
}
