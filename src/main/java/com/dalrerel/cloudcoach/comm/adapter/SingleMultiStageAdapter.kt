/*
 * Adds single-choice click handling on top of MultiStageAdapter's binding. A click on a non-parent
 * stage toggles it as the only entry in checkedMap, notifies the click listener and rebinds every
 * row. A click on a parent stage, or on a position with a null stage, is passed to onParentClick
 * instead.
 */
package com.dalrerel.cloudcoach.comm.adapter

import android.content.Context
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class SingleMultiStageAdapter : MultiStageAdapter {


    constructor(context: Context) : super(context)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val stage: CommSelectMultistage? = this.dataList?.get(position)
        // The listener is set on each bind and replaces the one left on a recycled view, with the
        // stage at this position captured.
        holder.itemView.setOnClickListener {
            // Leaf stages toggle a single selection; parent stages are passed to the listener
            if (stage != null && !stage.isParent) {

                if (this.checkedMap.containsKey(stage?.stageId)) {
                    this.checkedMap.remove(stage?.stageId)
                }else {
                    // Clearing before the put keeps at most one entry: choosing B while A is
                    // checked leaves only B.
                    this.checkedMap.clear()
                    this.checkedMap.put(stage.stageId, stage)
                }

                if (this.click != null) {
                    this.click!!.onItemClick()
                }

                // Rebinding all rows lets the previously checked stage lose its checked state on
                // screen.
                this.notifyDataSetChanged()
            }else {
                this.click?.onParentClick(stage)
            }


        }
    }

}
