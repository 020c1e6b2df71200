/*
 * Turns a task into a schedule by reusing the schedule-creation screen. It reads a ScheduleDetail
 * from the intent extras and copies its title, notes, related text, client, project, contact,
 * times and reminder into the inherited form fields and selections. It also adds the task id to
 * the submission data. initView runs the parent setup first, so the parent's views and lists exist
 * before bindData fills them.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.schedule.activity.ScheduleAddActivity
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetail
import com.dalrerel.cloudcoach.schedule.model.ScheduleRemindItem
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

open class TaskToScheduleActivity : ScheduleAddActivity() {
    private var scheduleDetail: ScheduleDetail? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        findViewById<StatusView>(R.id.statusView).bindView(this)
        findViewById<NormalTextView>(R.id.titleBar).text = "转换日程"
        findViewById<NormalTextView>(R.id.rightButton).text = "完成"

        // getData must run before bindData, because bindData returns early and leaves the form
        // empty when no detail was read.
        getData()
        bindData()
    }

    private fun getData() {
        intent.extras?.apply {
            scheduleDetail = getSerializable(Constants.SCHEDULE) as ScheduleDetail?
        }
    }

    private fun bindData(){
        findViewById<StatusView>(R.id.statusView).onLoad()
        if (scheduleDetail == null) {
            return
        }
        findViewById<NormalEditText>(R.id.scheduleTitle)
            ?.setText(scheduleDetail?.title)
        findViewById<NormalEditText>(R.id.scheduleContent)
            ?.setText(scheduleDetail?.more)
        findViewById<NormalTextView>(R.id.correlation)
            ?.text = scheduleDetail?.correlation

        // A missing id falls back to the string "0". The project and contact entries are added
        // pre-marked so they start out selected.
        clientId = scheduleDetail?.client_id?:"0"
        ClientItem().apply {
            id = clientId
            checked = true
        }
        proId = scheduleDetail?.pro_id?:"0"
        projectList.add(ProjectListSub().apply {
            id = proId
            checked = true
        })
        contactIds = scheduleDetail?.contact_ids?:"0"
        contactList.add(ContactItemBean().apply {
            id = contactIds
            selected = true
        })

        // A time is filled only when its raw timestamp string is non-empty. The view shows the
        // formatted text, while its tag holds the numeric value.
        val beginTime = !scheduleDetail?.begin_time.isNullOrEmpty()
        if (beginTime) {
            findViewById<NormalTextView>(R.id.startTime)
                ?.text = scheduleDetail?.startTime
            findViewById<NormalTextView>(R.id.startTime)
                ?.tag = scheduleDetail?.begin_time?.toLong()?:0
        }
        val endTime = !scheduleDetail?.end_time.isNullOrEmpty()
        if (endTime) {
            findViewById<NormalTextView>(R.id.endTime)
                ?.text = scheduleDetail?.endTime
            // end time tag is stored in milliseconds
            findViewById<NormalTextView>(R.id.endTime)
                ?.tag = (scheduleDetail?.end_time?.toLong()?:0L) * 1000
        }
        findViewById<NormalTextView>(R.id.remindTime)
            ?.text = scheduleDetail?.remindTime
        // A new reminder item, marked chosen, is built from the detail's reminder label and
        // ahead_time, replacing the parent's reminder.
        remindTimeItem = ScheduleRemindItem()
        remindTimeItem?.apply {
            name = scheduleDetail?.remindTime
            remindTime = scheduleDetail?.ahead_time
            isChoose = true
        }
        aheadTime = scheduleDetail?.ahead_time.toString()
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    /**
     * Adds task_id to the outgoing map, or an empty string when no detail was passed.
     */
    override fun otherData(data: HashMap<String, Any>) {
        data["task_id"] = scheduleDetail?.task_id?:""
    }

}
