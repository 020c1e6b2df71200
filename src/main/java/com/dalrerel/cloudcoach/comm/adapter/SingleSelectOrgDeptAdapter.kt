/*
 * Shows the department list of an organisation picker with one check icon per row, and lets at
 * most one department be marked. The selection lives in currKey, currId and currName. Each icon
 * click updates them and calls notifyDataSetChanged, so every visible row rebinds and recomputes
 * its icon from that shared state rather than from per-row flags.
 */
package com.dalrerel.cloudcoach.comm.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.OrgEntity
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

/**
 * 页面描述：单选组织架构-部门列表
 *
 **/
class SingleSelectOrgDeptAdapter(context: Context) : OrgDeptAdapter(context) {

    /**
     * The literal "dep" in currKey marks the selection as a department. A row shows checked only
     * when currKey is "dep" and currId equals that row's id.
     */
    var currKey: String? = null
    var currId: String? = null
    var currName: String? = null

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_org_dept_list_item
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val viewHolder = holder as ViewHolder
        val dataList = getDataList()
        val deptItem = if (dataList!=null) dataList[position] else null

        if(currId==deptItem?.id && currKey=="dep")
        {
            viewHolder.checkedImg?.setImageResource(getCheckResId())
        }
        else
        {
            viewHolder.checkedImg?.setImageResource(getUnCheckResId())
        }

        viewHolder.checkedImg?.setOnClickListener{
            if(currKey=="dep" && currId==deptItem?.id)
            {
                // Clicking the row that is already checked deselects it by blanking currId;
                // currKey and currName keep their old values.
                currId = ""
                notifyDataSetChanged()
                return@setOnClickListener
            }
            currKey = "dep"
            currId = deptItem?.id
            currName = deptItem?.name
            notifyDataSetChanged()

        }
    }

    fun getCheckResId():Int {
        return R.mipmap.ch_clientdetail_contact_choice_ico
    }
    fun getUnCheckResId():Int {
        return R.mipmap.ch_clientdetail_contact_normal_ico
    }

    inner class ViewHolder(itemView: View?) : OrgDeptAdapter.ViewHolder(itemView) {
        var checkedImg: ImageView? = null

        init {
            checkedImg = itemView?.findViewById(R.id.checkedImg)
        }
    }
}
