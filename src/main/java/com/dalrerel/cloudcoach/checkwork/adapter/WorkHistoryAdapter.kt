/*
 * Shows a list of work-history records using two kinds of rows, chosen by each item's type. Type 2
 * rows show a summary total. Every other row shows a date, a status colored green or red, and an
 * action button. onCreateViewHolder and onBindViewHolder both branch on the type from
 * getItemViewType, so each row's layout and holder match. Tapping a row's button saves its
 * position in currPosition and opens one of two activities with the record's id and work type;
 * later a caller passes the updated record to replaceItem, which swaps that row and clears the
 * saved position.
 */
package com.dalrerel.cloudcoach.checkwork.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.activity.WorkOutsideActivity
import com.dalrerel.cloudcoach.checkwork.activity.WorkOutsideDetailActivity
import com.dalrerel.cloudcoach.checkwork.model.MyClockTypeEntity
import com.dalrerel.cloudcoach.checkwork.model.WorkData
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog

class WorkHistoryAdapter(context: Context) : BaseAdapter<WorkData.ListDTO>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    private fun getCountViewHolder(itemView: View): BaseViewHolder {
        return CountViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (getItemViewType(position)) {
            2 -> bindCountData(holder, position)
            else -> bindNormalData(holder, position)
        }
    }

    private fun bindNormalData(holder: BaseViewHolder, position: Int) {
        // The cast holds because every row whose type isn't 2 was created by getViewHolder as a
        // ViewHolder.
        val holder = holder as ViewHolder
        val data = dataList?.get(position)
        holder.dateStr?.text = data?.dateStr
        holder.statusStr?.text = data?.statusStr
        // Only the exact string "1" counts as normal; a null record or any other value shows red.
        if (data?.is_normal == "1") {
            // With no context the color falls back to 0, which is a fully transparent color int.
            holder.statusStr?.setTextColor(context?.resources?.getColor(R.color.green) ?: 0)
        } else {
            holder.statusStr?.setTextColor(context?.resources?.getColor(R.color.red) ?: 0)
        }
        holder.reasonButton?.visibility = View.VISIBLE
        holder.reasonButton?.text = data?.button_status_str
        // This replaces the VISIBLE set just above. Status 0 hides the button. A null status gives
        // null here, which isn't 0, so the button stays visible.
        holder.reasonButton?.visibility =
            if (data?.button_status?.toInt() == 0) View.GONE else View.VISIBLE

        holder.reasonButton?.setOnClickListener {
            // Saved so that replaceItem knows which row to update when the opened page sends back
            // a result.
            currPosition = position
            // Statuses 1, 3, 4 and 7 open the detail page; any other status opens the outside-work form.
            when (data?.button_status?.toInt()) {
                1, 3, 4, 7 -> {
                    val bundle = Bundle()
                    bundle.putString(Constants.CLOCK_ID, data?.id)
                    bundle.putString(Constants.WORK_TYPE, data?.work_type)
                    ActivityUtils.startActivity(bundle, WorkOutsideDetailActivity::class.java, 0, 0)
                }
                else -> {
                    val bundle = Bundle()
                    bundle.putString(Constants.CLOCK_ID, data?.id)
                    bundle.putString(Constants.CLOCK_DATA_STR, data?.dateStr)
                    bundle.putString(Constants.WORK_TYPE, data?.work_type)
                    bundle.putString(Constants.BUTTON_STATUS, "12")
                    ActivityUtils.startActivity(bundle, WorkOutsideActivity::class.java, 0, 0)
                }
            }

        }
    }

    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var dateStr: TextView? = null
        var statusStr: TextView? = null
        var reasonButton: TextView? = null

        init {
            dateStr = itemView?.findViewById<View>(R.id.dateStr) as TextView?
            statusStr = itemView?.findViewById<View>(R.id.statusStr) as TextView?
            reasonButton = itemView?.findViewById<View>(R.id.reasonButton) as TextView?
        }
    }

    var reason_array: ArrayList<MyClockTypeEntity>? = null
    private val bottomDialog by lazy { CommBottomDialog(context as Activity) }

    private var currPosition = -1
    fun replaceItem(item: WorkData.ListDTO?){
        // Without a saved click position there is nothing to replace, so the call does nothing.
        if(currPosition == -1 ) return
        // A null item only deletes the row. For example, currPosition 3 with a null item removes
        // row 3 and moves the later rows up by one.
        dataList?.removeAt(currPosition)
        if(item!=null){
            dataList?.add(currPosition,item)
        }
        // Cleared so that a second replaceItem call without a new click does nothing.
        currPosition = -1
        notifyDataSetChanged()
    }


    private fun bindCountData(holder: BaseViewHolder, position: Int) {
        val holder = holder as CountViewHolder
        val data = dataList?.get(position)
        // Summary rows show only totalStr; the date, status and button fields are not used here.
        holder.descTextView?.text = data?.totalStr
    }

    override fun getItemViewType(position: Int): Int {
        val data = dataList?.get(position)
        // Items without a type fall back to 0, so they are drawn as normal rows.
        return data?.type ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            2 -> {
                // The count layout is used only for type 2; bindCountData casts its holder to
                // CountViewHolder.
                val inflate = inflater.inflate(getCountLayoutId(), parent, false)
                return getCountViewHolder(inflate)
            }
            else -> {
                val inflate = inflater.inflate(getLayoutId(), parent, false)
                return getViewHolder(inflate)
            }
        }

    }

    private fun getCountLayoutId(): Int {
        return R.layout.ch_work_history_count_item
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_work_history_item
    }

    class CountViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var descTextView: TextView? = null

        init {
            descTextView = itemView?.findViewById(R.id.descTextView)
        }
    }

}
