/*
 * Lists CommMember rows, each with a head image, a name and a check icon, and lets the user tick
 * any number of them. Ticks are held in checkData keyed by commId, outside the items. Each bind
 * therefore works out the icon from the map. Tapping a row toggles its map entry, tells the single
 * SelectedChanged listener, and redraws only that row. Subclasses can swap the icons by overriding
 * getCheckResId and getUnCheckResId.
 */
package com.dalrerel.cloudcoach.comm.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.utils.HeadUtils

open class SelectMemberAdapter(context: Context) : BaseAdapter<CommMember>(context) {
    private var selectedChanged: SelectedChanged? = null

    /**
     * Maps commId to member; a member with no commId is stored and looked up under the
     * empty-string key.
     */
    var checkData = HashMap<String, CommMember>()

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as ViewHolder
        val entity = dataList?.get(position)
        viewHolder.name?.text = entity?.commName
        PhotoManager.setUserHead(context!!, viewHolder.head!!, HeadUtils.getHeadUrl(entity?.commHead));
        // The row's entity is kept as the tag of the user-info view.
        viewHolder.userInfoView?.tag = entity

        if ((checkData.containsKey(entity?.commId ?: ""))) {
            viewHolder.checkedImage?.setImageResource(getCheckResId())
        } else {
            viewHolder.checkedImage?.setImageResource(getUnCheckResId())
        }

        // The listener is reattached on every bind, so it always captures the entity and position
        // of the row's current data.
        holder.itemView?.setOnClickListener {
            if ((checkData.containsKey(entity?.commId ?: ""))) {
                checkData.remove(entity?.commId ?: "")
                selectedChanged?.onRemove(entity)
            } else {
                checkData[entity?.commId ?: ""] = entity!!
                selectedChanged?.onAdd(entity)
            }

            // Redrawing this row re-runs onBindViewHolder, which switches the icon to match
            // checkData.
            notifyItemChanged(position)
        }

    }

    open fun getCheckResId(): Int {
        return R.mipmap.ch_clientdetail_contact_choice_ico
    }

    open fun getUnCheckResId(): Int {
        return R.mipmap.ch_clientdetail_contact_normal_ico
    }

    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var head: ImageView? = itemView?.findViewById(R.id.head)
        var name: TextView? = itemView?.findViewById(R.id.name)
        var checkedImage: ImageView? = itemView?.findViewById(R.id.checkedImg)
        var userInfoView: View? = itemView?.findViewById(R.id.userInfoView)

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_member_item
    }

    /**
     * Returns a new list, so changes to it do not touch checkData. Its order follows HashMap
     * iteration, not the order of the displayed list.
     */
    open fun getSelected(): ArrayList<CommMember> {
        val list = ArrayList<CommMember>()
        list.addAll(checkData.values)
        return list
    }

    /**
     * Removes the entry keyed by the member's id and tells the listener. The whole list is redrawn
     * because the row's position is not known here.
     */
    public fun unCheckUser(entity: Member?) {
        checkData.remove(entity?.id)
        selectedChanged?.onRemove(entity)
        notifyDataSetChanged()

    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public fun addSelectedChanged(selectedChanged: SelectedChanged) {
        this.selectedChanged = selectedChanged
    }

    public fun getCheckedSize(): Int {
        return checkData.size
    }

    public interface SelectedChanged {
        fun onAdd(entity: CommMember?)
        fun onRemove(entity: CommMember?)
    }


}
