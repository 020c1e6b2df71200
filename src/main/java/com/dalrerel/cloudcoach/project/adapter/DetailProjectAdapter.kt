/*
 * Binds each ProjectListSub into a row that shows its name, amount and deal date, and opens that
 * project's detail screen when the row is tapped. onBindViewHolder runs the base binding first and
 * then bindData. bindData is open, so a subclass can replace how a row is filled. getTimeDate
 * turns the stored deal time into a year-month-day string.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectListSub

import java.text.SimpleDateFormat
import java.util.Date

open class DetailProjectAdapter(context: Context): BaseAdapter<ProjectListSub>(context) {
    /**
     * Looks up the three TextViews once for each inflated row. Each one is null if the layout
     * lacks that id, which is why every use goes through ?.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textProjectName: TextView? = itemView?.findViewById(R.id.textProjectName)
        var projectAmount: TextView? = itemView?.findViewById(R.id.projectAmount)
        var dealTime: TextView? = itemView?.findViewById(R.id.dealTime)
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }


    override fun getLayoutId(): Int {
        return R.layout.ch_detail_project_item
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        bindData(holder, position)
    }

    open fun bindData(holder: BaseViewHolder, position: Int) {
        // Assumes the holder came from getViewHolder. Any other holder type throws
        // ClassCastException here.
        val viewHolder = holder as ViewHolder
        val dataList = getDataList()
        val dataItem = dataList?.get(position)
        viewHolder.textProjectName?.setText(dataItem?.name)
        viewHolder.projectAmount?.setText(dataItem?.amount)

        // A missing, empty or "0" deal time shows fixed placeholder text instead of a date. Any
        // other value must parse as a Long, or toLong throws NumberFormatException.
        if (dataItem?.dealtime.isNullOrEmpty() ||
            dataItem?.dealtime == "0"){
            viewHolder.dealTime?.setText("未填写")
        }else{
            viewHolder.dealTime?.setText(getTimeDate(dataItem?.dealtime!!.toLong()))

        }

        // The listener captures the item bound at this moment, so a tap opens that item's id. A
        // null item passes a null id.
        viewHolder.itemView.setOnClickListener {
            AppManager.gotoProjectDetail(dataItem?.id)
        }
    }

    fun getTimeDate(time: Long): String {
        var time = time
        // A ten-digit value is treated as seconds and scaled to milliseconds, so 1600000000
        // becomes 1600000000000. Values of any other length are used as milliseconds unchanged.
        if (time.toString().length == 10) {
            time = time * 1000
        }
        val dt = Date(time)
        // A new formatter is built on each call and uses the default locale and time zone.
        val simpleDateFormat = SimpleDateFormat("yyyy年MM月dd日")
        return simpleDateFormat.format(dt)
    }
}
