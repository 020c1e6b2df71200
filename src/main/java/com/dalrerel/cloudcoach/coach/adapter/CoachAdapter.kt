/*
 * Binds coach appointment items to list rows. Each row gets date, time, project, the labelled
 * teacher name and the status name. The strip on the row's left is coloured from the adapter-wide
 * type field rather than from the item itself, so one value colours every row. CoachViewHolder
 * looks up the row's views once, and onBindViewHolder fills them for each position.
 */
package com.dalrerel.cloudcoach.coach.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.model.CoachItem
import com.dalrerel.cloudcoach.coach.viewmodel.CoachListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CoachAdapter:BaseAdapter<CoachItem> {

    /**
     * Set from outside and applied to every row. Null is treated the same as STATUS_DOING.
     */
    var type:Int? = CoachListViewModel.STATUS_DOING

    constructor(context: Context) : super(context)

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return CoachViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_coach_list_item
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val coachViewHolder = holder as CoachViewHolder
        // If dataList is null, coachItem is null and every text field is set to null.
        val coachItem = dataList?.get(position)
        coachViewHolder.textDate?.text = coachItem?.md
        coachViewHolder.textTime?.text = coachItem?.hi
        coachViewHolder.textProject?.text = coachItem?.project_name
        val teacherName = coachItem?.teacher_realname
        // A null teacher_realname is concatenated as the text "null" after the label.
        coachViewHolder.textTeacher?.text = "辅导导师："+teacherName
        coachViewHolder.textStatus?.text = coachItem?.consult_status_name

        // COMPLETE and SUCCESS give the green background. DOING, null and any other value give the
        // yellow one.
        if(type == null || type == CoachListViewModel.STATUS_DOING){
            coachViewHolder.leftView?.background = context?.resources?.getDrawable(R.drawable.ch_yellow_card_back)
        }else if(type == CoachListViewModel.STATUS_COMPLETE){
            coachViewHolder.leftView?.background = context?.resources?.getDrawable(R.drawable.ch_green_card_back)
        }else if(type == CoachListViewModel.STATUS_SUCCESS){
            coachViewHolder.leftView?.background = context?.resources?.getDrawable(R.drawable.ch_green_card_back)
        }else{
            coachViewHolder.leftView?.background = context?.resources?.getDrawable(R.drawable.ch_yellow_card_back)
        }

    }

    /**
     * Each field is found once per holder and is null if the layout lacks that id.
     */
    class CoachViewHolder(itemView: View?):BaseViewHolder(itemView){
        var textDate = itemView?.findViewById<TextView>(R.id.textDate)
        var textTime = itemView?.findViewById<TextView>(R.id.textTime)
        var textProject = itemView?.findViewById<TextView>(R.id.textProject)
        var textTeacher = itemView?.findViewById<TextView>(R.id.textTeacher)
        var leftView = itemView?.findViewById<View>(R.id.leftView)
        var textStatus = itemView?.findViewById<TextView>(R.id.textStatus)
    }
}
