/*
 * Shows a table of indicator rows under a fixed header. setDataList puts a marker bean with
 * TABLE_ID in front of the caller's list, getItemViewType gives that marker type 1 and every other
 * item type 2, and onCreateViewHolder inflates the header or row layout to match. Rows show the
 * name, the actual and standard values, a bar of their difference and alternating backgrounds.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.example.liyan.myapplication.LeftRightValueBar
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.IndexDataBean

/**
 * description : 指标表格
 */
class IndexTableAdapter(context: Context) :
    BaseAdapter<IndexDataBean>(context) {
    companion object{
        /**
         * Id given to the placeholder bean that setDataList puts first; getItemViewType treats any
         * item with this id as the header row.
         */
        const val TABLE_ID = "0x00001"
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {

            }
            2 -> {
                bindNormalData(holder, position)
            }
            else -> bindNormalData(holder, position)
        }
    }

    private fun bindNormalData(holder: BaseViewHolder, position: Int) {
        val data = dataList?.get(position)
        val viewHolder = holder as ViewHolder
        viewHolder.textName?.text = data?.name ?: ""
        viewHolder.textActualValue?.text = data?.actualValue?.toString()
        viewHolder.textStandValue?.text = data?.standardValue?.toString()
        // The difference goes to the bar together with the standard value, e.g. actual 80 and
        // standard 100 give -20; a null item gives null.
        val value: Int? = if (data == null) null else data.actualValue - data.standardValue
        viewHolder.textIndexValue?.setValue(value, data?.standardValue)
        // Position 0 is the header, so the first data row at position 1 is white and the second at
        // position 2 gets the tinted background.
        if (position % 2 == 0) {
            viewHolder.indexTabTextBack?.setBackgroundResource(R.color.analyze_index_tab_text_bg)
        } else {
            viewHolder.indexTabTextBack?.setBackgroundResource(R.color.white)
        }
    }

    override fun setDataList(list: List<IndexDataBean>?) {
        // A null list still yields one item, the header marker, so the header is always shown.
        val dataList = arrayListOf<IndexDataBean?>()
        dataList.add(IndexDataBean().apply { id = TABLE_ID })
        list?.let { dataList.addAll(it) }
        super.setDataList(dataList as List<IndexDataBean>?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            1 -> {
                getViewHolder(inflater.inflate(getTableLayoutId(), parent, false))
            }
            2 -> {
                getViewHolder(inflater.inflate(getLayoutId(), parent, false))
            }
            else -> getViewHolder(inflater.inflate(getLayoutId(), parent, false))
        }

    }

    override fun getItemViewType(position: Int): Int {
        val data = dataList?.get(position)
        return if (data?.id == TABLE_ID) 1 else 2
    }

    private fun getTableLayoutId(): Int {
        return  R.layout.ch_index_table_fixed_layout
    }


    override fun getLayoutId(): Int {
        return R.layout.ch_index_table_item_layout
    }

    /**
     * Each field is null when the inflated layout has no view with that id, which is why binding
     * uses safe calls.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textName: TextView? = itemView?.findViewById(R.id.textName)
        var textActualValue: TextView? = itemView?.findViewById(R.id.textActualValue)
        var textStandValue: TextView? = itemView?.findViewById(R.id.textStandValue)
        var textIndexValue: LeftRightValueBar? = itemView?.findViewById(R.id.textIndexValue)
        var indexTabTextBack: LinearLayout? = itemView?.findViewById(R.id.indexTabTextBack)
    }
}
