/*
 * Binds each ClientItem to a row showing its name, creation time, dir and definition, plus a
 * checked or unchecked icon chosen from the item's checked flag. The adapter only reads that flag
 * and never changes it.
 */
package com.dalrerel.cloudcoach.schedule.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

/**
 *  日程相关客户的适配器
 */
open class ScheduleSelectedClientAdapter(
    context: Context
) : BaseAdapter<ClientItem>(context) {

    /**
     *  获取ViewHolder
     */
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClientViewHolder(itemView)
    }

    /**
     *  绑定数据
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder as ClientViewHolder
        // A null list or a null item leaves data null, so every text below is set to null and the
        // row shows the unchecked icon.
        val data = dataList?.get(position)
        holder.textName?.text = data?.name
        holder.createTime?.text = data?.addtime_str
        holder.address?.text = data?.dir
        holder.definition?.text = data?.definition
        // Both branches run on every bind, so a recycled row never keeps the previous item's icon;
        // a null checked counts as unchecked.
        if (data?.checked == true) {
            holder.choiceButton?.setImageResource(getCheckResId())
        } else {
            holder.choiceButton?.setImageResource(getUnCheckResId())
        }
    }

    private fun getCheckResId() = R.mipmap.ch_choice_checked_ico

    private fun getUnCheckResId() = R.mipmap.ch_choice_normal_ico

    /**
     *  获取布局id
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_selected_client_item
    }

    /**
     *  内部ViewHodler
     */
    class ClientViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        /**
         * Each lookup yields null when itemView is null or the id is absent from the layout, and
         * the safe calls in onBindViewHolder then skip that view.
         */
        var textName: TextView? = itemView?.findViewById(R.id.textName)
        var address: TextView? = itemView?.findViewById(R.id.address)
        var createTime: TextView? = itemView?.findViewById(R.id.createTime)
        var definition: TextView? = itemView?.findViewById(R.id.definition)
        var choiceButton: ImageView? = itemView?.findViewById(R.id.choiceButton)
    }
}
