/*
 * Binds each TipInfoItem into a list row. The row shows the project name, the amount with a 万
 * suffix, the client name, the deal date, a stage icon and a role tag. Tapping the row layout
 * opens the project detail screen through AppManager. getTimeDate turns the numeric deal time into
 * year-month-day text and accepts either seconds or milliseconds.
 */
package com.dalrerel.cloudcoach.home.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.TipInfoItem
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.home.viewholder.HomeTipInfoViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import java.text.SimpleDateFormat
import java.util.Date

class HomeTipInfoAdapter(context: Context) : BaseAdapter<TipInfoItem>(context) {
    override fun getLayoutId(): Int = R.layout.ch_home_tip_info_list_item

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return HomeTipInfoViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val tipInfoViewHolder = holder as HomeTipInfoViewHolder
        val item = dataList?.get(position)
        tipInfoViewHolder.tipInfoProjectName?.setText(item?.name)
        tipInfoViewHolder.tipInfoProjectAmount?.setText(item?.amount + "万")
        tipInfoViewHolder.tipInfoClientName?.setText(item?.client_name)
        // TextUtils.isEmpty treats null as empty, so a missing dealtime shows the 未填写 placeholder;
        // a non-numeric one makes toLong throw NumberFormatException.
        if (!TextUtils.isEmpty(item?.dealtime)) {
            tipInfoViewHolder.tipInfoDealTime?.setText(getTimeDate(item?.dealtime?.toLong()!!))
        } else {
            tipInfoViewHolder.tipInfoDealTime?.setText("未填写")
        }
        // Stage codes "0" to "4" map in order to icons 1 to 5; any other value, null included,
        // falls back to the first icon.
        when (item?.stage) {
            "0" -> tipInfoViewHolder.tipInfoProjectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon1)
            "1" -> tipInfoViewHolder.tipInfoProjectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon2)
            "2" -> tipInfoViewHolder.tipInfoProjectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon3)
            "3" -> tipInfoViewHolder.tipInfoProjectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon4)
            "4" -> tipInfoViewHolder.tipInfoProjectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon5)
            else -> tipInfoViewHolder.tipInfoProjectStageIcon?.setImageResource(R.mipmap.ch_project_stage_icon1)
        }
        // Passing 0 to setImageResource clears the image, so a recycled row does not keep the
        // previous item's role tag.
        when (item?.role) {
            "creator" -> tipInfoViewHolder.projectStageTag?.setImageResource(R.mipmap.ch_project_tag_creator)
            "observer" -> tipInfoViewHolder.projectStageTag?.setImageResource(R.mipmap.ch_project_tag_observer)
            "partner" -> tipInfoViewHolder.projectStageTag?.setImageResource(R.mipmap.ch_project_tag_participator)
            else -> tipInfoViewHolder.projectStageTag?.setImageResource(0)
        }
        // The cast requires the adapter to be built with an Activity context; the id is read when
        // the row is clicked, from the item captured in this bind.
        tipInfoViewHolder.tipInfoLayout?.setOnClickListener { AppManager.gotoProjectDetail(context as Activity,item?.id) }
    }

    /**
     * Example: 1600000000 has ten digits, so it becomes 1600000000000 ms before formatting; a
     * 13-digit value is used as is. SimpleDateFormat here uses the device's default time zone and
     * locale.
     */
    fun getTimeDate(time: Long): String {
        var time = time
        // Ten digits means seconds; convert to milliseconds
        if (time.toString().length == 10) {
            time *= 1000
        }
        val d = Date(time)
        val sf = SimpleDateFormat("yyyy年MM月dd日")
        return sf.format(d)
    }

}
