/*
 * Binds expert label entries to a tag item layout, showing each label's name. The item count is
 * capped at two, so when more labels are held, only positions 0 and 1 ever reach onBindViewHolder.
 */
package com.dalrerel.cloudcoach.visit.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.res.entity.ResTagEntity
import com.dalrerel.cloudcoach.visit.model.VisitExpertItemEntity

class ExpertSelectListTagAdapter(context: Context) :
        BaseAdapter<VisitExpertItemEntity.Label?>(context) {

    var checkedData = HashMap<String, ResTagEntity?>()

    override fun getLayoutId(): Int {
        return R.layout.ch_expert_select_tag_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    // Show at most two tags
    override fun getItemCount(): Int {
        val size = dataList?.size
        // Example: five labels give a count of 2. Two labels, or a null list, fall through to the
        // base adapter's count.
        return if (size != null && size > 2) {
            2
        } else super.getItemCount()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val labelEntity = dataList?.get(position)
        // The cast holds because getViewHolder returns only ViewHolder instances.
        val holder1 = holder as ViewHolder
        holder1.textName?.text = labelEntity?.name
    }


    inner class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textName: TextView? = itemView?.findViewById(R.id.textName)


    }


}
