/*
 * Binds product rows for creating a payment. Each item is drawn either as a product line with its
 * unpaid and current payment amounts or, when the item is null or flagged as a header, as a bold
 * grey title row showing moreMoney with an add or edit icon. BaseAdapter holds dataList and builds
 * rows from getLayoutId and getViewHolder. onBindViewHolder runs super first and then casts the
 * holder, so getViewHolder must keep returning CreatPaymentProductViewHolder.
 */
package com.dalrerel.cloudcoach.business.payment.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.business.payment.viewholder.CreatPaymentProductViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

/**
 * description：创建回款 产品选择 或者展示 Adapter
 * @param context 上下文
 **/
class CreatPaymentProductAdapter(context: Context) :
    BaseAdapter<InvoiceSelectProductModel>(context) {
    //标题行显示的金额(万元)
    var moreMoney: Float? = 0.0f
    var isReceivable: Boolean? = false

    override fun getLayoutId(): Int {
        return R.layout.ch_creat_payment_product_list_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return CreatPaymentProductViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as CreatPaymentProductViewHolder
        val bean = dataList?.get(position)
        // A null item is not skipped: it falls to the else branch and is drawn as a header row.
        if (null != bean && !bean.isProductHeader) {
            // Both branches set visibility, boldness, icon and background on every bind because
            // rows are recycled, and a former header row would otherwise keep its amount views
            // hidden and its text bold.
            viewHolder.productName?.visibility = View.VISIBLE
            viewHolder.noMoney?.visibility = View.VISIBLE
            viewHolder.lastMoney?.visibility = View.VISIBLE
            viewHolder.editeImage?.visibility = View.GONE

            viewHolder.productName?.paint?.isFakeBoldText = false
            viewHolder.productName?.text = bean.product_name
            viewHolder.noMoney?.text = "未回款金额(万):" + bean.noreturned_money
            viewHolder.lastMoney?.text = "本次回款金额(万)" + bean.returned_money

            //本次回款金额为空或为0时显示未回款金额
            if (bean.returned_money == "0" || bean.returned_money == null || bean.returned_money == "") {
                // For example, returned_money "0" with noreturned_money "3.5" shows 本次回款金额(万):3.5,
                // so the whole unpaid amount stands in for the current one.
                viewHolder.lastMoney?.text = "本次回款金额(万):" + bean.noreturned_money
            } else {
                viewHolder.lastMoney?.text = "本次回款金额(万):" + bean.returned_money
            }



            viewHolder.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
        } else {
            viewHolder.productName?.visibility = View.VISIBLE
            // With moreMoney 12.5 the title reads 产品/服务（12.5万元).
            viewHolder.productName?.text = "产品/服务（${moreMoney}万元)"
            viewHolder.productName?.paint?.isFakeBoldText = true
            viewHolder.noMoney?.visibility = View.GONE
            viewHolder.lastMoney?.visibility = View.GONE
            viewHolder.editeImage?.visibility = View.VISIBLE
            // Only a non-null header item with isAddProduct set shows the add icon; a null item
            // gets the edit icon.
            if (bean != null && bean.isAddProduct) {
                viewHolder.editeImage?.setImageResource(R.mipmap.model_add_normal)
            } else {
                viewHolder.editeImage?.setImageResource(R.mipmap.ch_contact_edit)
            }
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#f2f2f2"))
        }
    }


}
