/*
 * Shows business trip requests as list rows, built the same way as the leave list. The row layout
 * and ViewHolder come from here, and onBindViewHolder fills each row from dataList at its
 * position. A tap opens GoOutDetailActivity with the entry's id under Constants.ID. The stamp
 * image follows auditStatus, and approved trips use the through image rather than the passed one.
 */
package com.dalrerel.cloudcoach.checkwork.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.activity.GoOutDetailActivity
import com.dalrerel.cloudcoach.checkwork.model.GoOutListEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.utils.Constants

open class GoOutListAdapter(context: Context) : BaseAdapter<GoOutListEntity.ListDTO>(context) {

    /**
     * Fields are filled once from the row view; an absent id or a null itemView leaves the field
     * null, and the bind code then skips it through safe calls.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var timeView: TextView? = null
        var clientView: TextView? = null
        var startCityView: TextView? = null
        var goOutCityView: TextView? = null
        var ownerView: TextView? = null
        var deptView: TextView? = null
        var reasonView: TextView? = null
        var rootView: View? = null
        var statusImage: ImageView? = null

        init {
            timeView = itemView?.findViewById(R.id.createtimeView)
            clientView = itemView?.findViewById(R.id.clientCityView)
            startCityView = itemView?.findViewById(R.id.startCityView)
            goOutCityView = itemView?.findViewById(R.id.goOutCityView)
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
        // A null dataList makes item null, and the click handler then puts a null id into the
        // bundle.
        val item = dataList?.get(position)
        viewHolder.rootView?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.ID, item?.id)
            ActivityUtils.startActivity(bundle, GoOutDetailActivity::class.java, 0, 0)
        }
        // Labels are built by plain string concatenation, so a null item or field prints the word
        // null after its prefix instead of leaving the line blank.
        viewHolder.clientView?.text = "客户城市年月日：" + item?.name
        viewHolder.timeView?.text = "出差时间：" + item?.startEndDate
        viewHolder.startCityView?.text = "出发城市：" + item?.startCity
        viewHolder.goOutCityView?.text = "出差城市：" + item?.endCity
        viewHolder.ownerView?.text = "所属人：" + item?.createRealname
        viewHolder.deptView?.text = "所属部门：" + item?.depName
        viewHolder.reasonView?.text = "出差理由：" + item?.outText
        // String codes: 0 hides the stamp while keeping its layout space, 1 shows under review, 2
        // approved and 3 rejected; other values and null set nothing, so the stamp keeps its
        // earlier visibility and image.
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
                viewHolder.statusImage?.setImageResource(R.mipmap.ch_project_audit_through)
            }
            "3" -> {
                viewHolder.statusImage?.visibility = View.VISIBLE
                viewHolder.statusImage?.setImageResource(R.mipmap.ch_project_audit_berejected)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_go_out_item
    }
}
