/*
 * Renders standard-actuality entries as one grouped card whose rows expand or collapse. Each bind
 * shows or hides three detail sections from the item's standardIsShow flag. It picks a background
 * drawable from the row's position so that the rows join into one rounded block, and it fills five
 * labelled lines. Tapping the top layout hands the item to the CallBack given to setCallBack. The
 * adapter never changes standardIsShow itself, so the listener must update the data and rebind the
 * row for it to toggle.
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

class ProjectStageStandarAdapter(context: Context) :
    BaseAdapter<ProjectDetailStageEntity.ObjectStandardActualityEntity>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_project_stage_standard_item_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return StandardViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The cast holds because getViewHolder here always creates a StandardViewHolder.
        var standardHolder = holder as StandardViewHolder
        var standardItem = getDataList()?.get(position)
        // Only an explicit true expands the row, while false or a null item collapses it. Both
        // branches set all three sections, so a recycled view never keeps the previous row's
        // state.
        if (standardItem?.standardIsShow == true) {
            standardHolder.fristLayout?.visibility = View.VISIBLE
            standardHolder.secondLayout?.visibility = View.VISIBLE
            standardHolder.thirdLayout?.visibility = View.VISIBLE
        } else {
            standardHolder.fristLayout?.visibility = View.GONE
            standardHolder.secondLayout?.visibility = View.GONE
            standardHolder.thirdLayout?.visibility = View.GONE
        }

        // Only the first row shows the section title and action image, which gives the group a
        // single header.
        if (position == 0) {
            standardHolder?.stageStandText?.visibility = View.VISIBLE
            standardHolder?.standardActionImage?.visibility = View.VISIBLE
            // A one-item list gets a fully rounded background because its first row is also its
            // last.
            if (getDataList()?.size == 1) {
                standardHolder?.topLayout?.background =
                    context?.resources?.getDrawable(R.drawable.add_rounded_background)
            } else {
                standardHolder?.topLayout?.background =
                    context?.resources?.getDrawable(R.drawable.add_rounded_top_left_rightbackground)
            }
        } else {
            // In a list of 4, position 3 gets the bottom-rounded drawable and positions 1 and 2
            // get the square one.
            if (position == getDataList()?.size!! - 1) {
                standardHolder?.topLayout?.background =
                    context?.resources?.getDrawable(R.drawable.add_rounded_bottom_left_rightbackground)
            } else {
                standardHolder?.topLayout?.background =
                    context?.resources?.getDrawable(R.drawable.add_rounded_background_no_radius)
            }
            standardHolder?.stageStandText?.visibility = View.GONE
            standardHolder?.standardActionImage?.visibility = View.GONE
        }
        // A null item or field prints "null" after the prefix, because string concatenation does
        // not skip nulls.
        standardHolder?.mxdxText?.text = "面向对象:" + standardItem?.name
        standardHolder?.fkdText?.text = "反馈度:" + standardItem?.feedback_shortname
        standardHolder?.zcdText?.text = "支持度:" + standardItem?.support_shortname
        standardHolder?.gryText?.text = "个人赢:" + standardItem?.personalwin_shortname
        standardHolder?.zzjgText?.text = "组织结果:" + standardItem?.orgresult_shortname

        // The listener captures this row's item at bind time, and without a CallBack a tap does
        // nothing.
        standardHolder?.topLayout?.setOnClickListener {
            callBack?.clickShowAndHidden(standardItem!!)
        }
    }

    class StandardViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var stageStandText: TextView? = null
        var standardActionImage: ImageView? = null
        var mxdxText: TextView? = null
        var fkdText: TextView? = null
        var zcdText: TextView? = null
        var zzjgText: TextView? = null
        var gryText: TextView? = null
        var topLayout: RelativeLayout? = null
        var fristLayout: LinearLayout? = null
        var secondLayout: LinearLayout? = null
        var thirdLayout: LinearLayout? = null

        init {
            stageStandText = itemView?.findViewById(R.id.stageStandText)
            standardActionImage = itemView?.findViewById(R.id.standardActionImage)
            mxdxText = itemView?.findViewById(R.id.mxdxText)
            fkdText = itemView?.findViewById(R.id.fkdText)
            zcdText = itemView?.findViewById(R.id.zcdText)
            zzjgText = itemView?.findViewById(R.id.zzjgText)
            gryText = itemView?.findViewById(R.id.gryText)
            topLayout = itemView?.findViewById(R.id.topLayout)
            fristLayout = itemView?.findViewById(R.id.fristLayout)
            secondLayout = itemView?.findViewById(R.id.secondLayout)
            thirdLayout = itemView?.findViewById(R.id.thirdLayout)
        }
    }

    /**
     * Receives the tapped item and leaves any show or hide change to the implementer.
     */
    interface CallBack {
        fun clickShowAndHidden(item: ProjectDetailStageEntity.ObjectStandardActualityEntity)
    }

    private var callBack: CallBack? = null
    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }
}
