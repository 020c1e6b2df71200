/*
 * Shows a list of models by name, with one row highlighted as selected, starting with the first
 * row. A click records the clicked position as the selection and forwards the click to the base
 * adapter's listener. getSelectData returns all items, not only the selected one.
 */
package com.dalrerel.cloudcoach.visit.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.CommShareModel
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.visit.viewholder.VisitChartMemberViewHolder

class VisitChartSelectDepartAdapter(context: Context) : BaseAdapter<CommShareModel>(context) {
    companion object {
        const val TOOL_ID = "-1"
    }

    private var mSelectedIndex = 0
    var parentId: String? = null
    var canEdit: Boolean = true
    override fun getViewHolder(itemView: View): BaseViewHolder? {
        return VisitChartMemberViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.visit_chart_item_product_text_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val model = dataList?.get(position)
        holder as VisitChartMemberViewHolder
        holder.txtUser?.text = model?.name
        // Only the row equal to mSelectedIndex is selected; every other row is reset to false,
        // which matters for reused holders.
        holder.txtUser?.isSelected = position == mSelectedIndex
        holder.txtUser?.setOnClickListener {
            mSelectedIndex = holder.adapterPosition
            listener?.onItemClick(it, position)
        }
    }

    fun getSelectData(): ArrayList<CommShareModel> {
        val arrayList = arrayListOf<CommShareModel>()
        // A null dataList gives an empty list. Otherwise a new list holds the same item objects,
        // so adding to or removing from it leaves the adapter's data unchanged.
        if (null == dataList) return arrayList

        for (item in dataList!!) {
            arrayList.add(item)
        }

        return arrayList

    }


}
