/*
 * Binds each sales action of a project stage into one list row. It shows or hides two detail
 * sections from the entry's salesIsShow flag, and shows the process value as progress out of 100.
 * It picks a background drawable by position so that the rows together look like one rounded card.
 * The overridden getLayoutId and getViewHolder give BaseAdapter the row layout and the
 * SalesViewHolder type, and onBindViewHolder casts back to that type. Row clicks go to the
 * CallBack registered through setCallBack, with the bound item and its position.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectDetailStageEntity
import com.dalrerel.cloudcoach.widget.ProgressView

class ProjectStageSalesAdapter(context: Context) : BaseAdapter<ProjectDetailStageEntity.SalesActionEntity>(context) {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // This cast holds only because getViewHolder always builds a SalesViewHolder.
        holder as SalesViewHolder
        val item = dataList?.get(position)
        // A null item is treated like a false flag, so both sections are hidden.
        if (item?.salesIsShow == true) {
            holder.fristLayout?.visibility = View.VISIBLE
            holder.secondLayout?.visibility = View.VISIBLE
        } else {
            holder.fristLayout?.visibility = View.GONE
            holder.secondLayout?.visibility = View.GONE
        }

        // This is reset on every bind so that a holder last bound as the final row shows the
        // divider again; the last-row branch below hides it.
        holder.lowLine?.visibility = View.VISIBLE

        // First and last rows get rounded corners; only the first row shows the section header
        if (position == 0) {
            holder.salesText?.visibility = View.VISIBLE
            holder.salesActionImage?.visibility = View.VISIBLE
            // A single row is both first and last, so it gets fully rounded corners. With three
            // rows, position 0 is rounded on top, 1 has no radius, and 2 is rounded on the bottom
            // with no divider.
            if (dataList != null && dataList!!.size == 1) {
                holder.topLayout?.background = context?.resources?.getDrawable(R.drawable.add_rounded_background)
            } else {
                holder.topLayout?.background = context?.resources?.getDrawable(R.drawable.add_rounded_top_left_rightbackground)
            }
        } else {
            if (position == dataList!!.size - 1) {
                holder.topLayout?.background = context?.resources?.getDrawable(R.drawable.add_rounded_bottom_left_rightbackground)
                holder.lowLine?.visibility = View.GONE
            } else {
                holder.topLayout?.background = context?.resources?.getDrawable(R.drawable.add_rounded_background_no_radius)
            }
            holder.salesText?.visibility = View.GONE
            holder.salesActionImage?.visibility = View.GONE
        }

        // The max is fixed at 100, so process acts as a percentage. For example, a process of 40
        // becomes "40", then 40f, which fills 40 of 100 and shows the label "40%".
        holder.progressBar?.setMaxCount(100F)
        holder.progressBar?.setCurrentCount(item?.process.toString().toFloat())
        holder.progressTextView?.text = item?.process.toString() + "%"
        holder.salesContent?.text = item?.sales_action

        // Each listener captures the item and position from this bind, and re-binding replaces the
        // listener.
        holder.topView?.setOnClickListener {
            callBack?.clickShowAndHidden(item!!, position)
        }
        holder.updateText?.setOnClickListener {
            callBack?.updataClick(item!!, position)
        }
        holder.lookText?.setOnClickListener {
            callBack?.lookClick(item!!, position)
        }
        holder.creatText?.setOnClickListener {
            callBack?.creatClick(item!!, position)
        }
    }

    /**
     * Views are looked up once when the holder is built. Each field is null if itemView is null or
     * the id is absent from the layout.
     */
    class SalesViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var salesText: TextView? = itemView?.findViewById(R.id.salesText)
        var salesActionImage: ImageView? = itemView?.findViewById(R.id.salesActionImage)
        var progressBar: ProgressView? = itemView?.findViewById(R.id.progressBar)
        var salesContent: TextView? = itemView?.findViewById(R.id.salesContent)
        var creatText: TextView? = itemView?.findViewById(R.id.creatText)
        var updateText: TextView? = itemView?.findViewById(R.id.updateText)
        var lookText: TextView? = itemView?.findViewById(R.id.lookText)
        var topLayout: RelativeLayout? = itemView?.findViewById(R.id.topLayout)
        var fristLayout: LinearLayout? = itemView?.findViewById(R.id.fristLayout)
        var secondLayout: LinearLayout? = itemView?.findViewById(R.id.secondLayout)
        var lowLine: View? = itemView?.findViewById(R.id.lowLine)
        var progressTextView: TextView? = itemView?.findViewById(R.id.progressTextView)
        /**
         * The id for topView comes from the im module's R class, not this module's R.
         */
        var topView: View? = itemView?.findViewById(com.dalrerel.cloudcoach.im.R.id.topView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_stage_sales_item_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return SalesViewHolder(itemView)
    }


    /**
     * This stays null until setCallBack is called, and the safe calls mean clicks are ignored
     * until then.
     */
    private var callBack: CallBack? = null

    interface CallBack {
        fun clickShowAndHidden(item: ProjectDetailStageEntity.SalesActionEntity, position: Int)
        fun updataClick(item: ProjectDetailStageEntity.SalesActionEntity, position: Int)
        fun creatClick(item: ProjectDetailStageEntity.SalesActionEntity, position: Int)
        fun lookClick(item: ProjectDetailStageEntity.SalesActionEntity, position: Int)
    }

    fun setCallBack(value: CallBack) {
        callBack = value
    }

}
