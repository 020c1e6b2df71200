/*
 * Binds one project entry into a list row. Child views are found once at construction. bindView
 * then copies the entry's text fields into them, picks a stage icon and sets a click handler that
 * opens one of two detail screens, chosen by the entry's source. The icon and listener are set
 * only in bindView, so it must run on every bind for a reused row to show and open its current
 * entry.
 */
package com.dalrerel.cloudcoach.project.viewholder

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCheckEntity

open class CheckProjectListChildViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var projectStageIcon: ImageView? = null
    var projectStageTag: ImageView? = null
    var projectName: TextView? = null                 //项目名称
    var clientName: TextView? = null                   //客户名称
    var projectAmount: TextView? = null                 //项目金额
    var dealTime: TextView? = null                   //成交时间
    var projectLayout: ViewGroup? = null               //项目布局
    var unreadView: TextView? = null                   //通知数量
    var stageName: TextView? = null                   //阶段名称
    var principalName: TextView? = null                //负责人名称

    init {
        projectStageIcon = itemView?.findViewById(R.id.projectStageIcon)
        projectStageTag = itemView?.findViewById(R.id.projectStageTag)
        projectName = itemView?.findViewById(R.id.projectName)
        clientName = itemView?.findViewById(R.id.clientName)
        projectAmount = itemView?.findViewById(R.id.projectAmount)
        dealTime = itemView?.findViewById(R.id.dealTime)
        projectLayout = itemView?.findViewById(R.id.projectLayout)
        unreadView = itemView?.findViewById(R.id.unreadView)
        stageName = itemView?.findViewById(R.id.stageName)
        principalName = itemView?.findViewById(R.id.principalName)
    }

    /**
     * Writes into the views of the viewHolder argument rather than this holder's own fields. A
     * null entry still runs every step.
     */
    open fun bindView(viewHolder: CheckProjectListChildViewHolder, projectListEntity: ProjectCheckEntity.ListEntity?) {


        // With a null entry or a null property, the TextView is given null and shows empty text,
        // clearing any value left from a recycled row.
        viewHolder.projectName?.text = projectListEntity?.name
        viewHolder.projectAmount?.text = projectListEntity?.amount
        viewHolder.clientName?.text = projectListEntity?.client_name
        viewHolder.stageName?.text = projectListEntity?.statusname
        viewHolder.principalName?.text = projectListEntity?.realname
        viewHolder.dealTime?.text = projectListEntity?.create_time

        // Stages "1" to "5" pick icons 1 to 5. "6", null or any other value, such as "7", fall
        // back to icon0.
        when (projectListEntity?.stage) {
            "1" -> viewHolder.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon1)
            "2" -> viewHolder.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon2)
            "3" -> viewHolder.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon3)
            "4" -> viewHolder.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon4)
            "5" -> viewHolder.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon5)
            "6" -> viewHolder.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon0)
            else -> {
                viewHolder.projectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon0)
            }
        }

        // The listener is replaced on every bind, so a reused row opens the entry it now shows.
        // The row's context must be an Activity, or the cast throws on click.
        viewHolder.itemView.setOnClickListener {
            // A null entry or a null source takes the else branch with a null id.
            if (projectListEntity?.source == "2") {
                AppManager.gotoProjectDetailFromAudit(itemView.context as Activity,  projectListEntity?.id)
            } else {
                AppManager.gotoProjectCheckDetail(itemView.context as Activity, projectListEntity?.id)
            }
        }

        // INVISIBLE keeps the badge's space in the layout. Every bind hides it, whatever the entry
        // holds.
        viewHolder.unreadView?.visibility = View.INVISIBLE
    }
}
