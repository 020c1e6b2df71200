/*
 * Binds ShareMemberModel items to text rows that show each member's realname, with one row
 * highlighted as selected. A tap on a row's text moves the selection and forwards the tap to the
 * base adapter's listener. The selection lives only in mSelectedIndex, which binding and the click
 * handler share.
 */
package com.dalrerel.cloudcoach.visit.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.visit.viewholder.VisitChartMemberViewHolder

class VisitChartSelectMemberAdapter(context: Context) : BaseAdapter<ShareMemberModel>(context) {

    var parentId: String? = null
    var canEdit = true

    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private var mSelectedIndex: Int = 0
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return VisitChartMemberViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.visit_chart_item_product_text_layout
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, i: Int) {
        super.onBindViewHolder(viewHolder, i)
        val holder = viewHolder as VisitChartMemberViewHolder
        val model = dataList?.get(i)
        holder.txtUser?.run {
            text = model?.realname
        }
        holder.txtUser?.isSelected = i == mSelectedIndex
        holder.txtUser?.setOnClickListener {
            // Stores the holder's current position, while the listener receives i as it was
            // captured at bind time.
            mSelectedIndex = holder.adapterPosition
            listener?.onItemClick(it, i)
        }
    }

    /**
     * Copies every item, not only the selected one, and returns an empty list when dataList is
     * null.
     */
    fun getSelectData(): ArrayList<ShareMemberModel> {
        val data= ArrayList<ShareMemberModel>()
        dataList?.forEach {
            data.add(it)
        }
        return data
    }

    companion object {
        const val TOOL_ID = "-1"
    }
}
