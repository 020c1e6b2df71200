/*
 * Reuses ToolAdapter's binding with a child-item layout, showing the masking view for every item
 * except a non-null one whose exists is 0.
 */
package com.dalrerel.cloudcoach.home.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.home.model.WorkControlData

open class ToolItemAdapter(context: Context) : ToolAdapter(context) {

    override fun getLayoutId(): Int = R.layout.ch_work_control_tool_child_item

    override fun maskingViewIsGone(item: WorkControlData.BodyEntity.ListEntity?, viewHolder: ToolAdapter.ViewHolder) {
        if (item != null && item.exists == 0) {
            viewHolder.maskingView?.visibility = View.GONE
        } else {
            viewHolder.maskingView?.visibility = View.VISIBLE
        }
    }
}
