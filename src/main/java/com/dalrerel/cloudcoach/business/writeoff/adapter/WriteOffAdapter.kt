/*
 * Binds write-off records into rows of one layout and tracks which records the user has ticked,
 * keyed by each record's common id. onBindViewHolder calls setCheckedIco, fills the text fields,
 * then draws the tick icon from checkedData and wires it to toggle that record's membership and
 * redraw the list. Callers read the selection through getCheckData and reset it with
 * checkDataClean.
 */
package com.dalrerel.cloudcoach.business.writeoff.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.writeoff.model.WriteOffDataEntity
import com.dalrerel.cloudcoach.business.writeoff.viewholder.WriteOffViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

open class WriteOffAdapter(context: Context) : BaseAdapter<WriteOffDataEntity.ListEntity>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_write_off_list_item_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return WriteOffViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        var viewHolder = holder as WriteOffViewHolder
        var data = dataList?.get(position)

        // This runs before the listener below is set, so any click listener a subclass sets here
        // is overwritten for every row.
        setCheckedIco(viewHolder)
        viewHolder.txtClientName?.text = data?.clientname?:""
        viewHolder.txtProName?.text = "项目：" + data?.proname
        viewHolder.txtAmount?.text = "开票金额：" + data?.iamount.toString()
        viewHolder.txtInvoiceNum?.text = data?.kpnum
        viewHolder.txtOwner?.text = "负责人：" + data?.principalname
        viewHolder.txtDate?.text = data?.writeofftime?:""
        viewHolder.txtPayNum?.text = "回款编号：" + data?.payment_num

        // The icon is reset from checkedData on every bind, so a recycled holder never keeps the
        // previous row's tick.
        if (checkedData.containsKey(data?.getCommId())){
            viewHolder.imgChecked?.setImageResource(R.mipmap.ch_checked_ico)
        }else{
            viewHolder.imgChecked?.setImageResource(R.mipmap.ch_option_normal_ico)
        }

        viewHolder.imgChecked?.setOnClickListener {

            if (checkedData.containsKey(data?.getCommId())){
                checkedData.remove(data?.getCommId())
            }else{
                checkedData.put(data?.getCommId() ?: "", data?.getCommId() ?: "")
            }
            // The whole list is rebound so every visible icon re-reads checkedData.
            this@WriteOffAdapter.notifyDataSetChanged()
        }
    }

    open fun setCheckedIco(holder: WriteOffViewHolder) {
        holder.imgChecked?.visibility = View.GONE
    }

    /**
     * Key and value are both the record id, so two rows sharing an id tick and untick together.
     */
    private val checkedData = hashMapOf<String, String>()

    /**
     * Returns the live map rather than a copy, so changes made by the caller also change what the
     * adapter shows as ticked.
     */
    fun getCheckData() :HashMap<String, String>{
        return checkedData
    }

    fun checkDataClean(){
        checkedData.clear()
    }
}
