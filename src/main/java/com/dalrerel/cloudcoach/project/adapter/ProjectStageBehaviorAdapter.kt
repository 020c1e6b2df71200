/*
 * Binds each client action of a project stage to one list row and styles rows by position so
 * consecutive rows read as one card. The base adapter supplies the data list and context, builds
 * rows through getLayoutId and getViewHolder, and onBindViewHolder fills each BehaviorViewHolder.
 * Row taps are forwarded, with the entity and its position, to the CallBack registered through
 * setCallBack.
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

class ProjectStageBehaviorAdapter : BaseAdapter<ProjectDetailStageEntity.ClientActionEntity> {
    /**
     * Stays null until setCallBack is called; every listener uses a safe call on it, so taps
     * before that do nothing.
     */
    private var callBack:CallBack? = null
    constructor(context: Context) : super(context) {}

    override fun getLayoutId(): Int {
        return R.layout.ch_project_stage_behavior_item_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return BehaviorViewHolder(itemView)
    }

    /**
     * Looks up the child views once per inflated row; each lookup is nullable, so binding uses
     * safe calls and skips views the layout lacks.
     */
    class BehaviorViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var topView: View? = itemView?.findViewById(com.dalrerel.cloudcoach.im.R.id.topView)
        var progressBar: ProgressView? = itemView?.findViewById(R.id.progressBar)
        var behaviorContent: TextView? = itemView?.findViewById(R.id.behaviorContent)
        var updateText: TextView? = itemView?.findViewById(R.id.updateText)
        var lookText: TextView? = itemView?.findViewById(R.id.lookText)
        var fristLayout: LinearLayout? = itemView?.findViewById(R.id.fristLayout)
        var secondLayout: LinearLayout? = itemView?.findViewById(R.id.secondLayout)
        var lowLine: View? = itemView?.findViewById(R.id.lowLine)
        var progressTextView: TextView? = itemView?.findViewById(R.id.progressTextView)
        var behaviorText: TextView? = itemView?.findViewById(R.id.behaviorText)
        var behaviorActionImage: ImageView? = itemView?.findViewById(R.id.behaviorActionImage)
        var topLayout: RelativeLayout? = itemView?.findViewById(R.id.topLayout)
    }
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val behaviorViewHolder = holder as BehaviorViewHolder
        val entity = dataList?.get(position)
        // Both detail layouts are set in each branch because row views are recycled; a null entity
        // or behaviorIsShow false collapses them.
        if(entity != null && entity.behaviorIsShow){
            behaviorViewHolder.fristLayout?.visibility = View.VISIBLE
            behaviorViewHolder.secondLayout?.visibility = View.VISIBLE
        }else{
            behaviorViewHolder.fristLayout?.visibility = View.GONE
            behaviorViewHolder.secondLayout?.visibility = View.GONE
        }
        // Reset to visible first so a recycled row last bound as the final row shows its divider
        // again; only the last-row branch hides it.
        behaviorViewHolder.lowLine?.visibility = View.VISIBLE
        // First and last rows get rounded corners so the list looks like one card
        if(position==0){
            behaviorViewHolder.behaviorText?.visibility = View.VISIBLE
            behaviorViewHolder.behaviorActionImage?.visibility = View.VISIBLE
            // With one row, position 0 is also the last row, so it gets the fully rounded
            // background and, because this branch wins, keeps its divider and header text.
            if(dataList?.size == 1){
                behaviorViewHolder.topLayout?.background = context?.resources?.getDrawable(R.drawable.add_rounded_background)
            }else{
                behaviorViewHolder.topLayout?.background = context?.resources?.getDrawable(R.drawable.add_rounded_top_left_rightbackground)
            }
        }else if(position == dataList!!.size-1){
            behaviorViewHolder.topLayout?.background = context?.resources?.getDrawable(R.drawable.add_rounded_bottom_left_rightbackground)
            behaviorViewHolder.behaviorText?.visibility = View.GONE
            behaviorViewHolder.behaviorActionImage?.visibility = View.GONE
            behaviorViewHolder.lowLine?.visibility = View.GONE
        }else{
            behaviorViewHolder.topLayout?.background = context?.resources?.getDrawable(R.drawable.add_rounded_background_no_radius)
            behaviorViewHolder.behaviorText?.visibility = View.GONE
            behaviorViewHolder.behaviorActionImage?.visibility = View.GONE
        }
        // The bar runs from 0 to 100, so process is read directly as a percentage: process 40
        // fills 40 of 100 and the label reads 40%.
        behaviorViewHolder.progressBar?.setMaxCount(100f)
        behaviorViewHolder.progressBar?.setCurrentCount(entity?.process.toString().toFloat())
        behaviorViewHolder.progressTextView?.setText("${entity?.process}%")
        behaviorViewHolder.behaviorContent?.setText(entity?.client_action)

        // Listeners are replaced on every bind so each captures this row's entity and position,
        // not those of an earlier binding of the same view.
        behaviorViewHolder.topView?.setOnClickListener(View.OnClickListener {
            callBack?.clickShowAndHidden(entity!!,position)
        })
        behaviorViewHolder.updateText?.setOnClickListener(View.OnClickListener {
            callBack?.updataClick(entity!!,position)
        })
        behaviorViewHolder.lookText?.setOnClickListener(View.OnClickListener {
            callBack?.lookClick(entity!!,position)
        })
    }
    public fun setCallBack(callBack: CallBack){
        this.callBack = callBack
    }
    public interface CallBack{
        fun clickShowAndHidden(item:ProjectDetailStageEntity.ClientActionEntity,position:Int)
        fun updataClick(item:ProjectDetailStageEntity.ClientActionEntity,position:Int)
        fun lookClick(item:ProjectDetailStageEntity.ClientActionEntity,position:Int)
    }

}
