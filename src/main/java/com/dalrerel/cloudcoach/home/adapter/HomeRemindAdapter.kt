/*
 * Binds reminder rows: each HomerRmindBean fills one RemindHolder with its name, a RemindItemView
 * and an icon chosen by the bean's key. onBindViewHolder runs the base binding first and then
 * casts the holder to RemindHolder, which getViewHolder creates. Only rows keyed
 * "recommend_reminder" show the more link, and tapping it opens RecommendHomeActivity.
 */
package com.dalrerel.cloudcoach.home.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.home.model.HomerRmindBean
import com.dalrerel.cloudcoach.home.widget.RemindItemView
import com.dalrerel.cloudcoach.recommend.activity.RecommendHomeActivity

class HomeRemindAdapter(context: Context) : BaseAdapter<HomerRmindBean>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return RemindHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        // The base binding runs first, so any value set below replaces whatever the base sets on
        // the same views.
        super.onBindViewHolder(holder, position)
        val holder1 = holder as HomeRemindAdapter.RemindHolder
        // dataList and the bean may both be null; the safe calls then set the name text to null
        // and pass null to bindData.
        val homerRmindBean = dataList?.get(position)
        holder1.remindName?.text = homerRmindBean?.name
        holder1.remindItemView?.bindData(homerRmindBean)
        // Every row hides the link first and only the recommend case shows it again, so a recycled
        // row never keeps a visible link.
        holder1.textMore?.visibility = View.GONE
        // A key outside these cases gets the layout's placeholder icon, so a recycled row does not
        // keep the previous row's icon.
        when(homerRmindBean?.key) {
            "recommend_reminder"-> {
                holder1.textMore?.visibility = View.VISIBLE
                holder1.remindIcon?.setImageResource(R.mipmap.ch_home_remind_recommend)
            }
            "smart_reminder"-> {
                holder1.remindIcon?.setImageResource(R.mipmap.ch_home_remind_remind)
            }
            "schedule"->{
                holder1.remindIcon?.setImageResource(R.mipmap.ch_home_remind_schedule)
            }
            "schedule_reminder"->{
                holder1.remindIcon?.setImageResource(R.mipmap.ch_home_remind_schedule_reminder)
            }
            "task_reminder"->{
                holder1.remindIcon?.setImageResource(R.mipmap.ch_home_remind_task)
            }
            else -> {
                holder1.remindIcon?.setImageResource(R.drawable.ch_home_placeholder)
            }
        }
        // The listener is attached on every row, but it can only be tapped where the link was made
        // visible; 0 is passed for both animation arguments.
        holder1.textMore?.setOnClickListener {
            ActivityUtils.startActivity(RecommendHomeActivity::class.java, 0, 0)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_home_remind_item
    }

    /**
     * Each holder looks up its views once; a field is null when itemView is null or the layout
     * lacks that id, and the safe calls above allow for that.
     */
    class RemindHolder(itemView: View?) : BaseViewHolder(itemView) {
        var remindIcon: ImageView?= itemView?.findViewById(R.id.remindIcon)
        var remindName:TextView? = itemView?.findViewById(R.id.remindName)
        var remindItemView:RemindItemView? = itemView?.findViewById(R.id.remindItemView)
        var textMore:TextView? = itemView?.findViewById(R.id.textMore)

    }
}
