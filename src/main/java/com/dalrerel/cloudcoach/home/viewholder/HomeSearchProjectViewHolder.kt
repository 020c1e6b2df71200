/*
 * Binds one project row in the search results. The constructor looks up nine views once. bindView
 * copies the name, amount, name_two, stagename and realname into text views, formats dealtime
 * through getTimeDate, and picks a stage icon from the stage code. getTimeDate turns a numeric
 * timestamp into year-month-day text.
 */
package com.dalrerel.cloudcoach.home.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.HomeSearchItem
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

import java.text.SimpleDateFormat
import java.util.Date

class HomeSearchProjectViewHolder : BaseViewHolder{
    var projectStageIcon : ImageView? = null
    var projectStageTag : ImageView? = null
    var projectName : TextView? = null
    var clientName: TextView? = null
    var projectAmount :TextView? = null
    var dealTime: TextView? = null
    var projectLayout : ViewGroup? = null
    var stageName  : TextView? = null
    var principalName: TextView? = null


    constructor(itemView: View?) : super(itemView) {
        projectStageIcon = itemView?.findViewById(R.id.projectStageIcon)
        projectStageTag = itemView?.findViewById(R.id.projectStageTag)
        projectName = itemView?.findViewById(R.id.projectName)
        clientName = itemView?.findViewById(R.id.clientName)
        projectAmount = itemView?.findViewById(R.id.projectAmount)
        dealTime = itemView?.findViewById(R.id.dealTime)
        projectLayout = itemView?.findViewById(R.id.projectLayout)
        stageName = itemView?.findViewById(R.id.stageName)
        principalName = itemView?.findViewById(R.id.principalName)

    }

    /**
     * Every write goes to the viewHolder argument's fields, not to this holder's.
     */
    fun bindView(viewHolder: HomeSearchProjectViewHolder,item: HomeSearchItem) {
        viewHolder.projectName?.setText(item.name)
        viewHolder.projectAmount?.setText(item.amount)
        viewHolder.clientName?.setText(item.name_two)
        // A null or empty dealtime shows a fixed placeholder text instead of a date.
        if (item.dealtime.isNullOrEmpty()){
            viewHolder.dealTime?.setText("未填写")
        }else{
            // A non-numeric dealtime string makes toLong throw NumberFormatException here.
            viewHolder.dealTime?.setText(getTimeDate(item.dealtime?.toLong() as Long))
        }
        viewHolder?.stageName?.setText(item.stagename)
        viewHolder.principalName?.setText(item.realname)
        var stage = item.stage
        // Stage codes "1" to "5" select icons 1 to 5. Code "6", null and any other value all
        // select icon0.
        when(stage){
            "1"-> viewHolder?.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon1)
            "2"-> viewHolder?.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon2)
            "3"-> viewHolder?.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon3)
            "4"-> viewHolder?.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon4)
            "5"-> viewHolder?.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon5)
            "6"-> viewHolder?.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon0)
            else -> viewHolder?.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon0)
        }
        // The icon chosen above is set but the view is hidden right after, so it is not displayed.
        viewHolder?.projectStageIcon?.visibility = View.GONE

    }
    /**
     * Numbers with exactly 10 digits are read as seconds. Every other length is read as
     * milliseconds since the epoch.
     */
    fun getTimeDate(time: Long):String{
        var timeTamp = time
        // 10-digit timestamps are in seconds
        if (timeTamp.toString().length == 10){
            // For example, 1600000000 becomes 1600000000000, while a 13-digit value passes through
            // unchanged.
            timeTamp *= 1000
        }
        val date = Date(timeTamp)
        //对应的输出格式
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy年MM月dd日")
        val s=sdf.format(date)
        return s
    }
}
