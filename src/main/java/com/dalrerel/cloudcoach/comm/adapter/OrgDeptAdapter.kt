/*
 * Shows the departments of an organization as rows with a name and a member count on the
 * ch_org_dept_list_item layout. It relies on BaseAdapter for inflation and for sending row taps to
 * OnItemClick. Its ViewHolder is open, so subclasses can reuse the same view lookups.
 */
package com.dalrerel.cloudcoach.comm.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.OrgEntity
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

open class OrgDeptAdapter(context: Context) :
    BaseAdapter<OrgEntity.DepListEntity>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_org_dept_list_item
    }

    /**
     * The member count is turned into text with the 人 suffix, so 12 members displays as 12人.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Calling super first keeps the base row tap that reports the position to OnItemClick.
        super.onBindViewHolder(holder, position)
        val viewHolder: ViewHolder = holder as ViewHolder
        // 设置数据
        val listItemEntity: OrgEntity.DepListEntity? = dataList?.get(position)
        // 设置部门名称
        viewHolder.departmentName?.text = listItemEntity?.name
        // 设置显示数量
        viewHolder.departmentCount?.text = listItemEntity?.memberCount.toString() + "人"
    }

    open class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var departmentName: TextView? = itemView?.findViewById(R.id.departmentName)
        var departmentCount: TextView? = itemView?.findViewById(R.id.departmentCount)
        var imageRightView: ImageView? = itemView?.findViewById(R.id.imageRightView)
    }
}
