/*
 * Lists progress updates, one row per ProjectStageUpdateListItem. Each bind writes five labelled
 * lines into views cached by ClientViewHolder: the note, the current and previous progress as
 * percentages, the date and the operator. Rows have no click handling or per-position styling.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectStageUpdateListItem

class ProjectStageUpdateListAdapter(context: Context) :
    BaseAdapter<ProjectStageUpdateListItem>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_project_stage_update_list_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClientViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        var clientHolder = holder as ClientViewHolder
        var clientItem = getDataList()?.get(position)

        // Values follow fixed prefixes, so a null field shows as "null".
        clientHolder?.updateName?.text = "更新说明:" + clientItem?.update_note
        // A process of 40 reads as the prefix followed by "40%". The same trailing percent sign is
        // added to last_process.
        clientHolder?.currentUpdateName?.text = "本次更新进度:" + clientItem?.process + "%"
        clientHolder?.longUpdateName?.text = "上次更新进度:" + clientItem?.last_process + "%"
        clientHolder?.updateTime?.text = "更新日期:" + clientItem?.addtime_str
        clientHolder?.creatName?.text = "操作人:" + clientItem?.realname
    }

    /**
     * Looks up the five text views once, when the holder is created, so binding does not search
     * the layout again.
     */
    class ClientViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var updateName: TextView? = null
        var currentUpdateName: TextView? = null
        var longUpdateName: TextView? = null
        var creatName: TextView? = null
        var updateTime: TextView? = null

        init {
            updateName = itemView?.findViewById(R.id.updateName)
            currentUpdateName = itemView?.findViewById(R.id.currentUpdateName)
            longUpdateName = itemView?.findViewById(R.id.longUpdateName)
            updateTime = itemView?.findViewById(R.id.updateTime)
            creatName = itemView?.findViewById(R.id.creatName)
        }
    }
}
