/*
 * Binds project entities into the shared project list row, copying name, amount, client, stage
 * name, owner and deal time straight into text fields and choosing a stage icon from the stage
 * code.
 */
package com.dalrerel.cloudcoach.business.contract.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.model.ContractOtherDataEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.viewholder.ProjectListChildViewHolder

class ContractProjectAdapter(context: Context) :
    BaseAdapter<ContractOtherDataEntity.ProjectEntity>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ProjectListChildViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as ProjectListChildViewHolder
        val item = dataList?.get(position)
        // Values are assigned as they are, so a null field or null item leaves the matching
        // TextView empty.
        viewHolder.projectName?.text = item?.name
        viewHolder.projectAmount?.text = item?.amount
        viewHolder.clientName?.text = item?.client_name
        viewHolder.stageName?.text = item?.stagename
        viewHolder.principalName?.text = item?.realname
        viewHolder.dealTime?.text = item?.dealtime
        // INVISIBLE rather than GONE hides the unread marker while keeping its space in the row
        // layout.
        viewHolder.unreadView?.visibility = View.INVISIBLE
        // Stage codes "1" to "5" map to icons 1 to 5; "6", a null item or stage, and any other
        // value all fall back to icon 0.
        when (item?.stage) {
            "1" -> {
                viewHolder.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon1)
            }
            "2" -> {
                viewHolder.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon2)
            }
            "3" -> {
                viewHolder.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon3)
            }
            "4" -> {
                viewHolder.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon4)
            }
            "5" -> {
                viewHolder.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon5)
            }
            "6" -> {
                viewHolder.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon0)
            }
            else -> {
                viewHolder.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon0)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_list_child_item
    }
}
