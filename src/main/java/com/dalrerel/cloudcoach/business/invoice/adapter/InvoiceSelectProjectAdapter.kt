/*
 * Binds project entries to selection rows. The title joins the project name with its item code
 * when there is one, and the other fields fill the client, creation time, stage and owner views.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProjectEntity
import com.dalrerel.cloudcoach.business.invoice.viewholder.InvoiceSelectProjectViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceSelectProjectAdapter(context: Context):BaseAdapter<InvoiceSelectProjectEntity.ListEntity>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return InvoiceSelectProjectViewHolder(itemView);
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_select_project_item_layout;
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as InvoiceSelectProjectViewHolder
        val item = if (null != dataList) dataList[position] else null
        // The null check is needed because toString turns a null code into "null", not an empty
        // string. A project Alpha with code P01 gets the title Alpha|P01, while an empty or null
        // code leaves just Alpha.
        if(item?.item_coding.toString() == "" || item?.item_coding == null){
            viewHolder.txtTitle?.text = item?.proname
        }else {
            viewHolder.txtTitle?.text =
                item?.proname.toString() + "|" + item?.item_coding.toString()
        }
        //客户
        viewHolder.txtClientContent?.text = item?.clientname
        //创建时间
        viewHolder.txtTime?.text = item?.create_time
        //阶段
        viewHolder.txtphaseContent?.text = item?.stage_str
        //所属
        viewHolder.txtbelongContent?.text = item?.realname

    }
}
