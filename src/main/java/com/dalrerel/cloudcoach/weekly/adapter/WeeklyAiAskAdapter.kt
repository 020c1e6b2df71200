/*
 * Lists prompt entries by content. In weekly mode the entries are grey and taps are ignored;
 * otherwise they are blue and a tap passes the entry's text to the registered callback.
 */
package com.dalrerel.cloudcoach.weekly.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAiEntity
import com.dalrerel.cloudcoach.weekly.viewholder.WeeklyAiAskViewHolder

class WeeklyAiAskAdapter(context: Context) : BaseAdapter<WeeklyAiEntity>(context) {

    var isWeekly = false;
    /**
     * The property's own JVM setter is already named setWeekly, so this function needs another JVM
     * name; neither setter refreshes rows already bound.
     */
    @JvmName("writeWeekly") fun setWeekly(value: Boolean) { isWeekly = value }

    interface CallBack {
        fun clickItem(content: String)
    }

    private var callBack: CallBack? = null;

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return WeeklyAiAskViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val entity = dataList!![position]
        val holder1 = holder as WeeklyAiAskViewHolder
        holder1.textTitleName?.text = entity.content
        if (isWeekly) {
            holder1.textTitleName?.setTextColor(Color.parseColor("#e6e6e6"))
            holder1.itemView.isClickable = false
        } else {
            holder1.itemView.isClickable = true
            holder1.textTitleName?.setTextColor(Color.parseColor("#4259c5"))
        }
        holder1.itemView.setOnClickListener {
            // isWeekly is read at tap time, so a mode change governs taps even on rows not yet
            // rebound.
            if (!isWeekly) {
                callBack?.clickItem(entity.content.toString())
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_weekly_ai_ask_list_item
    }
}
