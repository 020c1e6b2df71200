/*
 * Renders an invoice's product list, where each model becomes either a header row or a product row
 * depending on its isProductHeader flag. The header shows a bold section title containing
 * moreMoney and an add button. Product rows show the item's fields with delete and edit buttons.
 * Button taps go to the CallBack given to setCallBack, along with the row's index and model.
 * Because rows are recycled, each bind sets the visibility of every view, so a header never keeps
 * product fields and a product row never keeps the header's views.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.graphics.Color
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.AddInvoiceProductModel
import com.dalrerel.cloudcoach.business.invoice.viewholder.CreatMakeInvoiceProductViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CreatMakeInvoiceProductAdapter(context: Context) : BaseAdapter<AddInvoiceProductModel>(context) {
    var chooseMap = HashMap<String, AddInvoiceProductModel>()
    /**
     * Stays null until setCallBack is called; until then every button tap is dropped, because each
     * one calls through a safe call.
     */
    private var callBack: CallBack? = null
    var isEdite = false
    var itemSelectIndex = 0
    /**
     * Read only while a header row is being bound, so a new value shows only after the header is
     * bound again. A null value would print as "null" in the title.
     */
    var moreMoney: String? = "0"
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return CreatMakeInvoiceProductViewHolder(itemView)
    }

    /**
     * The delete button fires clickDelegateButton and the edit button fires clickEditeButton, both
     * with the index stored in the model at its last bind.
     */
    interface CallBack {
        fun clickAddButton()
        fun clickDelegateButton(index: Int, item: AddInvoiceProductModel)
        fun clickEditeButton(index: Int, item: AddInvoiceProductModel)
    }

    fun setCallBack(value: CallBack) {
        callBack = value
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_make_invoice_product_list_layout;
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as CreatMakeInvoiceProductViewHolder
        val model = dataList?.get(position)
        // The listeners below report this stored value, so a tap passes the position the row had
        // at its last bind, not the position at tap time.
        model?.positonIndex = position

        // A null model is not a header, so it falls to the product branch and each label prints
        // "null".
        if (model?.isProductHeader == true) {
            //统计header
            viewHolder.sectionTitle?.visibility = View.VISIBLE
            viewHolder.sectionTitle?.text = "开票项目(" + moreMoney + "万元)"
            viewHolder.sectionTitle?.getPaint()?.setFakeBoldText(true)

            viewHolder.addButton?.visibility = View.VISIBLE
            viewHolder.addButton?.setOnClickListener {
                callBack?.clickAddButton()
            }

            viewHolder.productName?.visibility = View.GONE
            viewHolder.guigeName?.visibility = View.GONE
            viewHolder.unit?.visibility = View.GONE
            viewHolder.num?.visibility = View.GONE
            viewHolder.price?.visibility = View.GONE
            viewHolder.invoiceMoney?.visibility = View.GONE
            viewHolder.rate?.visibility = View.GONE
            viewHolder.deleteButton?.visibility = View.GONE
            viewHolder.editeButton?.visibility = View.GONE

            // Each branch sets its own background because a recycled view may come from the other
            // kind of row.
            viewHolder.itemView?.setBackgroundColor(
                Color.parseColor("#f2f2f2")
            )

        } else {
            //显示产品
            viewHolder.sectionTitle?.visibility = View.GONE
            viewHolder.addButton?.visibility = View.GONE

            viewHolder.productName?.visibility = View.VISIBLE
            viewHolder.guigeName?.visibility = View.VISIBLE
            viewHolder.unit?.visibility = View.VISIBLE
            viewHolder.num?.visibility = View.VISIBLE
            viewHolder.price?.visibility = View.VISIBLE
            viewHolder.invoiceMoney?.visibility = View.VISIBLE
            viewHolder.rate?.visibility = View.VISIBLE

            viewHolder.productName?.text = "开票项目:" + model?.name
            viewHolder.guigeName?.text = "规格:" + model?.guige
            viewHolder.unit?.text = "单位:" + model?.unit
            viewHolder.num?.text = "数量:" + model?.num
            viewHolder.price?.text = "价格:" + model?.price
            viewHolder.invoiceMoney?.text = "开票金额(万):" + model?.amount
            viewHolder.rate?.text = "税率:" + model?.rate

            viewHolder.deleteButton?.visibility = View.VISIBLE
            viewHolder.editeButton?.visibility = View.VISIBLE

            viewHolder.deleteButton?.setOnClickListener {
                callBack?.clickDelegateButton(
                    model?.positonIndex!!,
                    model!!
                )
            }

            viewHolder.editeButton?.setOnClickListener {
                callBack?.clickEditeButton(
                    model?.positonIndex!!,
                    model!!
                )
            }

            viewHolder.itemView?.setBackgroundColor(
                Color.parseColor("#ffffff")
            )

        }


    }
}
