/*
 * Displays a list of ProjectListSub items as rows with name, amount, deal date and a check icon,
 * and tapping a row toggles its selection. The selection lives in each item's isCheck flag, not in
 * the adapter, so getSelectedList can read it back later by filtering dataList. Each tap flips the
 * flag and rebinds only that row, so the icon follows the flag.
 */
package com.dalrerel.cloudcoach.contact.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 删除联系人的选择商机界面Adapter
 */
class ContactDeleteProjectAdapter(context: Context):BaseAdapter<ProjectListSub>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(baseViewHolder, position)
        val holder:ViewHolder = baseViewHolder as ViewHolder
        val item:ProjectListSub? = dataList?.get(position)
        holder.textProjectName?.text = item?.name
        holder.projectAmount?.text = item?.amount
        // A blank deal time or "0" counts as not filled in. Any other value is parsed as a number
        // and formatted by getTimeDate.
        if (item?.dealtime.isNullOrEmpty() || item?.dealtime == "0"){
            holder.dealTime?.text = "未填写"
        }else{
            holder.dealTime?.text = getTimeDate(item?.dealtime?.toLong()!!)
        }
        if (item?.isCheck == true) {
            holder.checkbox?.setImageResource(getCheckResId())
        } else {
            holder.checkbox?.setImageResource(getUnCheckResId())
        }
        holder.itemView.setOnClickListener{
            // A null isCheck counts as unchecked, so it becomes true. The click uses the position
            // captured at bind time, and notifyItemChanged rebinds that row to redraw its icon.
            item?.isCheck = item?.isCheck != true
            notifyItemChanged(position)
        }


    }


    /**
     * 获取已经选择的项目
     */
    fun getSelectedList() : ArrayList<ProjectListSub>? {
        // Returns null when dataList is null. Otherwise it returns a new list of the checked
        // items, in list order.
        return dataList?.filterTo(ArrayList(), to@{
            return@to it.isCheck
        })
    }
    fun getTimeDate(time: Long): String {
        var timeStamp = time
        // A 10-digit value is taken as seconds and scaled to milliseconds; for example, 1234567890
        // becomes 1234567890000. Values of any other length are used as milliseconds.
        if (timeStamp.toString().length == 10) {
            timeStamp *= 1000
        }
        val date = Date(timeStamp)
        // Uses the default locale and time zone and prints the year, month and day with Chinese
        // unit characters.
        val sdf = SimpleDateFormat("yyyy年MM月dd日")
        return sdf.format(date)
    }

    private fun getCheckResId() : Int {
        return  R.mipmap.ch_choice_checked_ico
    }
    private fun getUnCheckResId() : Int {
        return  R.mipmap.ch_choice_normal_ico
    }
    /**
     * Looks up the row's views once per holder. Each view is null if the layout lacks its id.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textProjectName: TextView? = itemView?.findViewById(R.id.textProjectName)
        var projectAmount: TextView? = itemView?.findViewById(R.id.projectAmount)
        var dealTime: TextView? = itemView?.findViewById(R.id.dealTime)
        var checkbox: ImageView? = itemView?.findViewById(R.id.checkbox)
        var itemLayout: RelativeLayout? = itemView?.findViewById(R.id.itemLayout)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contact_select_project_item
    }

}
