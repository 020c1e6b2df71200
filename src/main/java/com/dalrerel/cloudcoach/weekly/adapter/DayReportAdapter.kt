/*
 * Binds one row per day report: the date, the commit and view status texts with their optional
 * colors, and one of two buttons. A row whose id is null or empty shows the commit button, and any
 * other id shows the detail button. Each button opens its activity with values from that row's
 * entry in a Bundle.
 */
package com.dalrerel.cloudcoach.weekly.adapter

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.weekly.activity.WeekSummeryDetailActivity
import com.dalrerel.cloudcoach.weekly.activity.WeeklyAddSummeryActivity
import com.dalrerel.cloudcoach.weekly.entity.DayReportEntity

class DayReportAdapter(context: Context) : BaseAdapter<DayReportEntity.ListDTO>(context) {

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Each lookup is nullable, so a view missing from the layout is null and every update to
         * it below is skipped.
         */
        var dayView = itemView.findViewById<TextView?>(R.id.dayView)
        var commitStatusView = itemView.findViewById<TextView?>(R.id.commitStatusView)
        var viewStatusView = itemView.findViewById<TextView?>(R.id.viewStatusView)
        var viewDetailButton = itemView.findViewById<Button?>(R.id.viewDetailButton)
        var gotoCommit = itemView.findViewById<Button?>(R.id.gotoCommit)
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val holder1 = holder as ViewHolder
        val dto = dataList?.get(position)
        holder1.dayView?.text = dto?.date
        holder1.commitStatusView?.text = dto?.statusStr
        holder1.viewStatusView?.text = dto?.viewStatusStr
        holder1.gotoCommit?.visibility = View.INVISIBLE

        // TextUtils.isEmpty treats null and "" alike, so both land in the else branch.
        if (!TextUtils.isEmpty(dto?.id)) {
            holder1.viewDetailButton?.visibility = View.VISIBLE
            holder1.gotoCommit?.visibility = View.INVISIBLE
        } else {
            holder1.viewDetailButton?.visibility = View.INVISIBLE
            holder1.gotoCommit?.visibility = View.VISIBLE
        }

        // This runs only when the color is non-empty. statusColor must
        // then be a color string that parseColor accepts, such as "#RRGGBB".
        dto?.statusColor?.takeIf { it.isNotEmpty() }?.let {
            holder1.commitStatusView?.setTextColor(Color.parseColor(it))
        }

        // Same rule as the commit status color, applied to the view status text.
        dto?.viewStatusColor?.takeIf { it.isNotEmpty() }?.let {
            holder1.viewStatusView?.setTextColor(Color.parseColor(it))
        }

        // Listeners are set again on every bind, so a recycled holder's buttons capture this row's
        // dto rather than a previous row's.
        holder1.viewDetailButton?.setOnClickListener {
            val bundle = Bundle().apply {
                putString(Constants.ID, dto?.id)
            }
            // The two zeros fill the enter and exit animation arguments.
            ActivityUtils.startActivity(bundle, WeekSummeryDetailActivity::class.java, 0, 0)
        }
        holder1.gotoCommit?.setOnClickListener {
            val bundle = Bundle().apply {
                putString(Constants.TYPE, dto?.typeName)
                // The commit screen gets realdate, not the displayed date, under DATA_KEY.
                putString(Constants.DATA_KEY, dto?.realdate)
            }
            ActivityUtils.startActivity(bundle, WeeklyAddSummeryActivity::class.java, 0, 0)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_day_report_item_layout
    }
}
