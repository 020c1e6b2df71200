/*
 * Shows a member's results as a vertical timeline. Each row gets a line style from its position, a
 * date from the entry's edittime, and a summary with the percentage figures in green.
 */
package com.dalrerel.cloudcoach.member.adapter

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.member.model.MemberDetailBean
import com.dalrerel.cloudcoach.member.widget.timelineview.TimelineView
import com.dalrerel.cloudcoach.utils.DateUtils

class TimeLineAdapter(context: Context) : BaseAdapter<MemberDetailBean.ResultsListEntity>(context) {



    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder as ViewHolder
        val data = dataList?.get(position)
        // The first row gets style 1, the last row style 2, and every row in between style 0. With
        // a single row, position 0 is also the last, but the first branch wins and it gets style
        // 1.
        if (position == 0) {
            holder.time_marker?.initLine(1)
        } else if (position == itemCount - 1) {
            holder.time_marker?.initLine(2)
        } else {
            holder.time_marker?.initLine(0)
        }

        // edittime is read as seconds and converted to milliseconds. For example, "120" becomes
        // 120000.
        val millis = ConvertUtils.getLongFromString(data?.edittime) * 1000

        holder.textDate?.text = DateUtils.formatTimeYMD(millis)
        holder.textContent?.text = "${data?.name}成功签单，合同额${data?.amount}万，实现业绩${data?.down_payment}万"
        // The two percentages are wrapped in font tags so they show in green once Html.fromHtml
        // has parsed them.
        holder.textDesc?.text =
                Html.fromHtml("完成业绩<font color=#24b673>${data?.meet_requirement?.toInt()}%，"
                        + "</font><font color=#24b673>总业绩完成率${data?.total_performance?.toInt()}%</font>")

    }

    /**
     * 适配器子项 的ViewHolder
     */
    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * Each view is looked up once per holder, so rebinding a recycled row does not search the
         * layout again.
         */
        var time_marker: TimelineView? = view.findViewById(R.id.time_marker)

        var textDate: TextView? = view.findViewById(R.id.textDate)
        var textContent: TextView? = view.findViewById(R.id.textContent)
        var textDesc: TextView? = view.findViewById(R.id.textDesc)

    }

    override fun getLayoutId(): Int = R.layout.ch_memer_time_adapter_item

}
