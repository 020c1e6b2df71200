/*
 * Fills one task list row from a TaskListEntity.ListEntity: five texts, the status colour, and a
 * tap that opens the task's detail. The views are found once in init, so each bindView call only
 * writes text, colour and the click listener.
 */
package com.dalrerel.cloudcoach.task.viewholder

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.task.model.TaskListEntity

open class TaskListChildViewHolder(itemView: View?) : BaseViewHolder(itemView){
    var titleName:TextView?=null
    var clineName:TextView?=null
    var statusname:TextView?=null
    var end_date_time:TextView?=null
    var createname:TextView?=null

    init{
        titleName=itemView?.findViewById(R.id.titleName)
        clineName=itemView?.findViewById(R.id.clientName)
        statusname=itemView?.findViewById(R.id.statusname)
        end_date_time=itemView?.findViewById(R.id.end_date_time)
        createname=itemView?.findViewById(R.id.createname)
    }

    /**
     * Writes into the viewHolder argument. A null entry sets every text to null, and a tap then
     * passes a null id.
     */
    open fun bindView(viewHolder: TaskListChildViewHolder, taskListEntity: TaskListEntity.ListEntity?){
        viewHolder.titleName?.setText(taskListEntity?.title)
        viewHolder.clineName?.setText(taskListEntity?.clientname)
        viewHolder.statusname?.setText(taskListEntity?.statusname)
        viewHolder.end_date_time?.setText(taskListEntity?.end_date_time)
        viewHolder.createname?.setText(taskListEntity?.createname)

        // The colour follows the colour code, not the status text: only a colorstatus of exactly
        // "1" gets #333333; anything else, including null, gets #476ecb.
        if("1".equals(taskListEntity?.colorstatus)){
            viewHolder.statusname?.setTextColor(Color.parseColor("#333333"))
        }else{
            viewHolder.statusname?.setTextColor(Color.parseColor("#476ecb"))
        }


        // The listener is replaced on every bind, so a recycled row opens the entry it was last
        // bound to. The row's context is cast to Activity, so it must be one.
        viewHolder.itemView.setOnClickListener({
            AppManager.gotoTaskDetail(itemView.context as Activity,taskListEntity?.id)
        })
    }
}
