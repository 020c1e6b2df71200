/*
 * Shows leave requests as list rows. getLayoutId supplies the row layout and getViewHolder wraps
 * each inflated row in ViewHolder. onBindViewHolder then fills that row from the dataList entry at
 * its position. It sets labeled text fields, picks an audit stamp from auditStatus, and adds a
 * click handler that opens AskForLeaveDetailActivity with the entry's id under Constants.ID.
 */
package com.dalrerel.cloudcoach.checkwork.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.activity.AskForLeaveDetailActivity
import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveListEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.utils.Constants

open class AskForLeaveListAdapter(context: Context) :
    BaseAdapter<AskOfLeaveListEntity.ListDTO>(context) {

    /**
     * Looks up the row's views once, when the holder is built; a null itemView or an id absent
     * from the layout leaves that field null, and every later write goes through a safe call so it
     * is skipped.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var timeView: TextView? = null
        var typeView: TextView? = null
        var dayCountView: TextView? = null
        var ownerView: TextView? = null
        var deptView: TextView? = null
        var reasonView: TextView? = null
        var rootView: View? = null
        var statusImage: ImageView? = null

        init {
            timeView = itemView?.findViewById(R.id.createtimeView)
            typeView = itemView?.findViewById(R.id.typeView)
            dayCountView = itemView?.findViewById(R.id.dayCountView)
            ownerView = itemView?.findViewById(R.id.ownerView)
            deptView = itemView?.findViewById(R.id.deptView)
            reasonView = itemView?.findViewById(R.id.reasonView)
            rootView = itemView?.findViewById(R.id.rootView)
            statusImage = itemView?.findViewById(R.id.statusImage)
        }
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as ViewHolder
        // A null dataList gives a null item; each label below then reads its prefix followed by
        // the word null, and a tap still opens the detail screen with a null id.
        val item = dataList?.get(position)
        // The listener is set again on every bind and replaces the previous one, so a reused row
        // opens the entry it currently shows.
        viewHolder.rootView?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.ID, item?.id)
            ActivityUtils.startActivity(bundle, AskForLeaveDetailActivity::class.java, 0, 0)
        }
        viewHolder.timeView?.text = "时间：" + item?.startEndDate
        viewHolder.typeView?.text = "类型：" + item?.typeName
        viewHolder.dayCountView?.text = "天数：" + item?.days
        viewHolder.reasonView?.text = "理由：" + item?.text
        viewHolder.ownerView?.text = "所属人：" + item?.createRealname
        viewHolder.deptView?.text = "所属部门：" + item?.depName
        // Status codes are strings: 0 hides the stamp but keeps its layout space, while 1, 2 and 3
        // show the review, passed and rejected images; any other value, null included, leaves the
        // stamp's visibility and image as they were last set.
        when (item?.auditStatus) {
            "0" -> {
                viewHolder.statusImage?.visibility = View.INVISIBLE
            }
            "1" -> {
                viewHolder.statusImage?.visibility = View.VISIBLE
                viewHolder.statusImage?.setImageResource(R.mipmap.ch_project_audit_review)
            }
            "2" -> {
                viewHolder.statusImage?.visibility = View.VISIBLE
                viewHolder.statusImage?.setImageResource(R.mipmap.ch_audit_passed)
            }
            "3" -> {
                viewHolder.statusImage?.visibility = View.VISIBLE
                viewHolder.statusImage?.setImageResource(R.mipmap.ch_project_audit_berejected)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_ask_for_leave_item
    }
}
