/*
 * Binds coach record items to list rows. Each row shows the item's show text, its begin time
 * formatted as a yyyy-MM-dd heading, and the used hours after a label. An icon and a description
 * line are chosen from consult_status. Views come from CoachRecordViewHolder, and getTimeDate
 * turns the numeric timestamp into the date string.
 */
package com.dalrerel.cloudcoach.coach.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.model.CoachRecordItem
import com.dalrerel.cloudcoach.coach.viewholder.CoachRecordViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Date

class CoachRecordAdapter(context: Context) : BaseAdapter<CoachRecordItem>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return CoachRecordViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_coach_record_list_item
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val coachViewHolder = holder as CoachRecordViewHolder
        val coachRecordItem = dataList?.get(position)

        coachViewHolder.name?.text = coachRecordItem?.show
        // begintime is parsed from a string. A null item or begintime fails the non-null
        // assertion, and non-numeric text makes toLong throw.
        coachViewHolder.monthTitle?.text = getTimeDate(coachRecordItem?.begintime?.toLong()!!)
        coachViewHolder.time?.text = "消费时长：" + coachRecordItem?.used_hour_str

        // Status "4" shows the description and the dark icon, and every other status hides it and
        // uses the bright icon. Both branches set both views because holders are reused across
        // rows.
        if (coachRecordItem!!.consult_status == "4") {
            coachViewHolder.textDesc?.visibility = View.VISIBLE
            coachViewHolder.coachRecordIcon?.setImageResource(R.mipmap.ch_coach_record_dark_icon)
        } else {
            coachViewHolder.textDesc?.visibility = View.GONE
            coachViewHolder.coachRecordIcon?.setImageResource(R.mipmap.ch_coach_record_bright_icon)
        }
    }

    private fun getTimeDate(timeStamp: Long): String {
        var timeStamp: Long = timeStamp
        // Formats in the device's default time zone and locale.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        // 10-digit values are seconds, convert to milliseconds
        if (timeStamp.toString().length == 10) {
            timeStamp = timeStamp * 1000
        }
        val date = Date(timeStamp)

        val format = dateFormat.format(date)
        return format
    }
}
