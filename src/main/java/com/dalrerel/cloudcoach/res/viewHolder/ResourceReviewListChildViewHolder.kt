/*
 * Shows one reviewed-resource entry as a list row and opens that resource's detail screen when the
 * row is tapped. The text views are looked up once when the holder is built and stay null if the
 * layout lacks an id, so every later write goes through a safe call. bindView copies the entry's
 * fields into the holder it is given and sets the row's click listener. The class is open, so
 * subclasses can override the binding.
 */
package com.dalrerel.cloudcoach.res.viewHolder

import android.app.Activity
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.res.entity.ResourceReviewEntity

open class ResourceReviewListChildViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var commpayName = itemView?.findViewById<TextView>(R.id.commpayName)
    var projectName = itemView?.findViewById<TextView>(R.id.projectName)

    var relationName = itemView?.findViewById<TextView>(R.id.relationName)
    var tradeName = itemView?.findViewById<TextView>(R.id.tradeName)

    var expertName = itemView?.findViewById<TextView>(R.id.expertName)
    var startTime = itemView?.findViewById<TextView>(R.id.startTime)
    var endTime = itemView?.findViewById<TextView>(R.id.endTime)


    open fun bindView(
        viewHolder: ResourceReviewListChildViewHolder,
        resourceListEntity: ResourceReviewEntity.ListEntity?
    ) {
        // A null entry sets every field to null text, which clears whatever the recycled row
        // showed before.
        viewHolder.commpayName?.text = resourceListEntity?.name
        viewHolder.projectName?.text = resourceListEntity?.pro_name
        viewHolder.relationName?.text = resourceListEntity?.relation
        viewHolder.tradeName?.text = resourceListEntity?.trade_name
        viewHolder.expertName?.text = resourceListEntity?.expert_name
        viewHolder.startTime?.text = resourceListEntity?.start_time_str
        viewHolder.endTime?.text = resourceListEntity?.end_time_str

        viewHolder.itemView.setOnClickListener {
            // The cast requires the row to be inflated with an Activity context; otherwise the tap
            // throws ClassCastException.
            val activity = itemView.context as Activity
            // A null entry passes a null id to the detail navigation.
            AppManager.gotoResourceDetail(activity, resourceListEntity?.id)
        }
    }

}
