/*
 * Binds invoice information rows, where one layout serves both a section header and a detail row.
 * A null model or one flagged isInformationHeader gets a fixed bold title, an add or edit icon and
 * a grey background. Any other model shows its own title and a label chosen by its type on a white
 * background. Each branch sets the visibility, boldness and background itself, because a recycled
 * holder keeps whatever the previous row left behind.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectInformationModel
import com.dalrerel.cloudcoach.business.invoice.viewholder.CreatInvoiceInformationViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CreatInvoiceInformationAdapter(context: Context) :
    BaseAdapter<InvoiceSelectInformationModel>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_creat_invoice_information_list_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder? {
        return CreatInvoiceInformationViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The cast relies on getViewHolder having created every holder.
        val viewHolder = holder as CreatInvoiceInformationViewHolder
        val model = dataList?.get(position)
        // A missing model is drawn as a header rather than skipped.
        if (model == null || model.isInformationHeader) {
            viewHolder.titleNameText?.visibility = View.VISIBLE
            viewHolder.titleNameText?.text = "发票信息"
            viewHolder.titleNameText?.paint?.isFakeBoldText = true
            viewHolder.personTypeText?.visibility = View.GONE
            viewHolder.editeImage?.visibility = View.VISIBLE
            // The add icon appears only for a non-null model with isAddInformation set; a null
            // model gets the edit icon.
            if (model != null && model.isAddInformation) {
                viewHolder.editeImage?.setImageResource(R.mipmap.model_add_normal)
            } else {
                viewHolder.editeImage?.setImageResource(R.mipmap.ch_contact_edit)
            }
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#f2f2f2"))
        } else {
            viewHolder.titleNameText?.visibility = View.VISIBLE
            viewHolder.personTypeText?.visibility = View.VISIBLE
            viewHolder.editeImage?.visibility = View.GONE
            // Clears the bold that a header binding may have left on this holder.
            viewHolder.titleNameText?.paint?.isFakeBoldText = false
            viewHolder.titleNameText?.text = model.title
            // Only type "1" gets the first label; any other value, including null, gets the
            // second.
            if (model.type == "1") {
                viewHolder.personTypeText?.setText("公司")
            } else {
                viewHolder.personTypeText?.setText("个人")
            }
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
        }
    }
}
