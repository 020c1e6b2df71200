/*
 * Binds one project entry to a list row: bindView copies the text fields of a ProjectListEntity
 * list item onto the row's views and formats the deal time through getTimeDate. It then picks a
 * stage icon from stage and a status icon from closeStatus, and attaches a click that calls
 * AppManager.gotoProjectDetail with the entry's id. The views are looked up once in the
 * constructor, so bindView can run again and again on recycled rows. Each closeStatus branch sets
 * both icon visibilities, so a previous item's icon state does not carry over.
 */
package com.dalrerel.cloudcoach.project.viewholder

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectListEntity
import java.text.SimpleDateFormat
import java.util.Date

open class NewProjectListChildViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    /**状态icon*/
    var statusImageView = itemView?.findViewById<ImageView>(R.id.statusImageView)

    /**阶段标记icon*/
    var projectStageIcon = itemView?.findViewById<ImageView>(R.id.projectStageIcon)

    var projectStageTag = itemView?.findViewById<ImageView>(R.id.projectStageTag)
    var projectName = itemView?.findViewById<TextView>(R.id.projectName)
    var clientName = itemView?.findViewById<TextView>(R.id.clientName)
    var projectAmount = itemView?.findViewById<TextView>(R.id.projectAmount)
    var dealTime = itemView?.findViewById<TextView>(R.id.dealTime)
    /**
     * When true, bindView attaches no click listener to the row; it starts as false.
     */
    var isSelect: Boolean = false
    var projectLayout: ViewGroup? = itemView?.findViewById(R.id.projectLayout)
    var isResource: String? = null
    var unreadView: TextView? = itemView?.findViewById(R.id.unreadView)
    var stageName: TextView? = itemView?.findViewById(R.id.stageName)

    //责任人
    var principalName: TextView? = itemView?.findViewById(R.id.principalName)

    open fun bindView(viewHolder: NewProjectListChildViewHolder, projectListEntity: ProjectListEntity.DataDTO.ListDTO) {
        viewHolder.projectName?.text = projectListEntity.name
        viewHolder.projectAmount?.text = projectListEntity.amount
        viewHolder.clientName?.text = projectListEntity.clientName
        viewHolder.stageName?.text = projectListEntity.stagename
        viewHolder.principalName?.text = projectListEntity.realname
        val dealtime = projectListEntity.dealtime
        // A null, empty or "0" deal time shows the placeholder text. Any other value must parse as
        // a Long, or toLong throws NumberFormatException.
        if (dealtime.isNullOrEmpty() || dealtime == "0") {
            viewHolder.dealTime?.text = "未填写"
        } else {
            viewHolder.dealTime?.text = getTimeDate(dealtime.toLong())
        }
        // Stage codes "1" to "5" each map to their own icon, while "6", null and any other code
        // fall back to icon0.
        when (projectListEntity.stage) {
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

        Log.d("projectListEntity.closeStatus", projectListEntity.closeStatus)

        // Exactly one of the stage icon and the status icon ends up visible. For "0" and unknown
        // codes the stage icon shows and the status image is cleared with resource 0; for "1" to
        // "5" the stage icon is hidden and the matching status image shows.
        when (projectListEntity.closeStatus) {
            //进行中
            "0" -> {
                viewHolder.statusImageView?.setImageResource(0)
                viewHolder.statusImageView?.visibility = View.GONE
                viewHolder.projectStageIcon?.visibility = View.VISIBLE
            }
            //赢单
            "1" -> {
                viewHolder.statusImageView?.visibility = View.VISIBLE
                viewHolder.projectStageIcon?.visibility = View.GONE
                viewHolder.statusImageView?.setImageResource(R.mipmap.ch_project_detail_base_state_win)
            }
            //输单
            "2" -> {
                viewHolder.projectStageIcon?.visibility = View.GONE
                viewHolder.statusImageView?.visibility = View.VISIBLE
                viewHolder.statusImageView?.setImageResource(R.mipmap.ch_project_detail_base_state_lose)
            }
            //延期
            "3" -> {
                viewHolder.projectStageIcon?.visibility = View.GONE
                viewHolder.statusImageView?.visibility = View.VISIBLE
                viewHolder.statusImageView?.setImageResource(R.mipmap.ch_project_detail_base_state_delay)
            }
            //搁置
            "4" -> {
                viewHolder.projectStageIcon?.visibility = View.GONE
                viewHolder.statusImageView?.visibility = View.VISIBLE
                viewHolder.statusImageView?.setImageResource(R.mipmap.ch_project_detail_base_state_pause)
            }
            //其它
            "5" -> {
                viewHolder.projectStageIcon?.visibility = View.GONE
                viewHolder.statusImageView?.visibility = View.VISIBLE
                viewHolder.statusImageView?.setImageResource(R.mipmap.ch_project_detail_base_state_other)
            }
            else -> {
                viewHolder.statusImageView?.visibility = View.GONE
                viewHolder.projectStageIcon?.visibility = View.VISIBLE
                viewHolder.statusImageView?.setImageResource(0)
            }
        }

        if (!isSelect){
            viewHolder.itemView.setOnClickListener {
                // The row's context is cast to Activity, so a holder inflated with any other
                // context throws ClassCastException when clicked.
                AppManager.gotoProjectDetail(itemView.context as Activity, projectListEntity.id)
            }
        }
        // INVISIBLE hides the badge on every row but keeps its space in the layout, unlike GONE.
        viewHolder.unreadView?.visibility = View.INVISIBLE

    }

    /**
     * Accepts either seconds or milliseconds. A value with exactly 10 digits, such as 1234567890,
     * is taken as seconds and becomes 1234567890000 ms; a value of any other length is used as
     * milliseconds unchanged.
     */
    private fun getTimeDate(time: Long): String {
        val timestamp = if ((time).toString().length == 10) {
            time * 1000
        } else {
            time
        }
        val date = Date(timestamp)
        // No locale or time zone is passed, so the device defaults decide how the year, month and
        // day are rendered.
        val sdf = SimpleDateFormat("yyyy年MM月dd日")
        val format = sdf.format(date)
        return format

    }

}
