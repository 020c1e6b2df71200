/*
 * Binds one project list row from a ProjectListSub. It copies the text fields, formats the deal
 * time, maps the stage and close_status codes to icons, toggles an unread marker and sets the
 * click action. The click path depends on isResource: "yes" finishes the hosting activity and
 * posts the project on EventBus, and anything else opens the project detail screen.
 */
package com.dalrerel.cloudcoach.project.viewholder

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectListSub

import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus

open class ProjectListChildViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    /**
     * Read inside the click handler, not at bind time, so a value set after binding still applies.
     * Null or any value other than "yes" means normal navigation.
     */
    var isResource: String? = null

    var statusImageView: ImageView? = itemView?.findViewById(R.id.statusImageView)

    var projectStageIcon: ImageView? = itemView?.findViewById(R.id.projectStageIcon)

    var projectStageTag: ImageView? = itemView?.findViewById(R.id.projectStageTag)

    var projectName: TextView? = itemView?.findViewById(R.id.projectName)

    var clientName: TextView? = itemView?.findViewById(R.id.clientName)

    var projectAmount: TextView? = itemView?.findViewById(R.id.projectAmount)

    var dealTime: TextView? = itemView?.findViewById(R.id.dealTime)

    var projectLayout: ViewGroup? = itemView?.findViewById(R.id.projectLayout)

    var unreadView: TextView? = itemView?.findViewById(R.id.unreadView)

    var stageName: TextView? = itemView?.findViewById(R.id.stageName)

    var principalName: TextView? = itemView?.findViewById(R.id.principalName)


    open fun bindView(viewHolder: ProjectListChildViewHolder, projectListEntity: ProjectListSub) {
        viewHolder.projectName?.text = projectListEntity.name

        viewHolder.projectAmount?.text = projectListEntity.amount

        viewHolder.clientName?.text = projectListEntity.client_name

        viewHolder.stageName?.text = projectListEntity.stagename

        viewHolder.principalName?.text = projectListEntity.realname

        // dealtime is a numeric string. Null, empty or "0" shows the 未填写 placeholder, and a
        // non-numeric value makes toLong throw NumberFormatException.
        if ((projectListEntity.dealtime != null) && (projectListEntity.dealtime!!.isNotEmpty()) && projectListEntity.dealtime != "0") {
            viewHolder.dealTime?.text = getTimeDate(projectListEntity.dealtime!!.toLong())
        } else {
            viewHolder.dealTime?.text = "未填写"
        }

        val stage = projectListEntity.stage
        // Codes "1" to "5" each have their own icon. "6", null and any other code share icon0.
        when (stage) {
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

        val close_status = projectListEntity.close_status
        // setImageResource(0) clears the image, so "0" and unknown codes show no badge. Codes "1"
        // to "5" map to the win, lose, delay, pause and other badges.
        when (close_status) {
            "0" -> {

                viewHolder.statusImageView?.setImageResource(0)
            }
            "1" -> {

                viewHolder.statusImageView?.setImageResource(R.mipmap.ch_project_detail_base_state_win)
            }
            "2" -> {

                viewHolder.statusImageView?.setImageResource(R.mipmap.ch_project_detail_base_state_lose)
            }
            "3" -> {

                viewHolder.statusImageView?.setImageResource(R.mipmap.ch_project_detail_base_state_delay)
            }
            "4" -> {

                viewHolder.statusImageView?.setImageResource(R.mipmap.ch_project_detail_base_state_pause)
            }
            "5" -> {

                viewHolder.statusImageView?.setImageResource(R.mipmap.ch_project_detail_base_state_other)
            }

            else -> {

                viewHolder.statusImageView?.setImageResource(0)
            }
        }

        // The listener is replaced on every bind, so it captures the current projectListEntity.
        // The row's context must be an Activity, or the cast throws ClassCastException.
        viewHolder.itemView.setOnClickListener {

            if (isResource == "yes") {

                // The hosting activity is finished and the entity goes to ResourceOnProjectItem
                // subscribers instead of opening a detail screen.
                AppManager.finishActivity(itemView.context as Activity)

                EventBus.getDefault().post(Event.ResourceOnProjectItem(projectListEntity))
            } else {

                AppManager.gotoProjectDetail(itemView.context as Activity, projectListEntity.id)
            }
        }



        // For example, 0 + 2 = 2 makes the marker visible, and a total of zero hides it while
        // keeping its space.
        if ((projectListEntity.fo_count + projectListEntity.msg_count) > 0) {

            viewHolder.unreadView?.visibility = View.VISIBLE
        } else {

            viewHolder.unreadView?.visibility = View.INVISIBLE
        }
    }

    /**
     * A 10-digit value is treated as seconds, so 1234567890 becomes 1234567890000. Values of any
     * other length are used as milliseconds unchanged.
     */
    private fun getTimeDate(time: Long): String {
        var timeArg = time
        // 10-digit values are seconds; convert to milliseconds
        if (timeArg.toString().length == 10) {
            timeArg *= 1000
        }
        val time = Date(timeArg)
        // A new formatter is built on each call with the default locale and time zone, so the
        // printed day follows the device's zone.
        val formatToday = SimpleDateFormat("yyyy年MM月dd日")
        return formatToday.format(time)
    }
}
