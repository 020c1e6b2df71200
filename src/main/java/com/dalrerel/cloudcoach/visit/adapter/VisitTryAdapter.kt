/*
 * Lists WeeklyAiEntity items, showing each item's content as a title next to a try action. When
 * isWeekly is false, tapping the action passes the item's content and caption to the CallBack
 * given to setCallBack. When it is true, the action is greyed and taps do nothing. If no callback
 * has been set, taps are ignored.
 */
package com.dalrerel.cloudcoach.visit.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.visit.viewholder.VisitAiTryViewHolder
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAiEntity

class VisitTryAdapter(context: Context) : BaseAdapter<WeeklyAiEntity>(context) {
    
    interface CallBack {
        fun clickItem(content: String, caption: String);
    }

    var isWeekly = false
    private var callBack: CallBack? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_visit_ai_try_list_item;
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return VisitAiTryViewHolder(itemView);
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        // The cast throws if dataList is null, because the safe call then yields null.
        val item=dataList?.get(position) as WeeklyAiEntity
        val holder = viewHolder as VisitAiTryViewHolder
        holder.textTitleName?.setText(item.content)
        holder.textTitleName?.setTextColor(Color.parseColor("#233457"))
        if(isWeekly){
            holder.tryText?.setTextColor(Color.parseColor("#e6e6e6"))
            holder.tryText?.setClickable(false)
        }else{
            holder.tryText?.setClickable(true)
            holder.tryText?.setTextColor(Color.parseColor("#4259c5"))
        }

        // Setting a click listener makes the view clickable again, so this isWeekly check, read at
        // tap time, is what keeps weekly rows from responding.
        holder.tryText?.setOnClickListener {
            if(!isWeekly){
                this.callBack?.clickItem(item.content.toString(),item.caption.toString())
            }
        }


    }

    public fun setCallBack(callBack: CallBack){
        this.callBack=callBack;
    }


}
