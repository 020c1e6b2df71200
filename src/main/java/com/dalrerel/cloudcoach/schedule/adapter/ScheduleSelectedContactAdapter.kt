/*
 * Binds each ContactItemBean to a row with its name, position, client name and a selection icon
 * driven by the bean's selected flag. The flag is only read here, so selecting a contact must
 * happen elsewhere and then trigger a rebind.
 */
package com.dalrerel.cloudcoach.schedule.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.contact.model.ContactItemBean

/**
 *  日程相关人脉列表适配器
 */
class ScheduleSelectedContactAdapter(
    context: Context
) : BaseAdapter<ContactItemBean>(context) {

    /**
     *  获取ViewHolder
     */
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    /**
     *  绑定数据
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The cast cannot fail for holders made by getViewHolder, which always returns this
        // ViewHolder type.
        val holder = holder as ViewHolder
        // If dataList is null, bean is null and every field below is set from null.
        val bean = dataList?.get(position)
        holder.contactName?.text = bean?.name
        // String templates print null as "null", so a missing bean or position_name shows "| null"
        // rather than an empty text.
        holder.contactPosition?.text = "| ${bean?.position_name}"
        holder.clientName?.text = bean?.client_name
        // A null bean or a null flag falls to the unchecked icon; the icon is set on every bind so
        // recycled rows never carry over a stale state.
        if (bean?.selected == true) {
            holder.checkbox?.setImageResource(getCheckResId())
        } else {
            holder.checkbox?.setImageResource(getUnCheckResId())
        }
    }

    private fun getCheckResId() = R.mipmap.ch_choice_checked_ico

    private fun getUnCheckResId() = R.mipmap.ch_choice_normal_ico

    /**
     *  获取布局id
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_selected_contact_item
    }

    /**
     *  人脉ViewHolder
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var contactName: TextView? = itemView?.findViewById(R.id.contactName)
        var contactPosition: TextView? = itemView?.findViewById(R.id.contactPosition)
        var clientName: TextView? = itemView?.findViewById(R.id.clientName)
        var checkbox: ImageView? = itemView?.findViewById(R.id.checkbox)
        var userInfoView: LinearLayout? = itemView?.findViewById(R.id.userInfoView)
    }
}
