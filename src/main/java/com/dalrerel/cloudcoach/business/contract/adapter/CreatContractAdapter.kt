/*
 * Binds DetailProjectModel rows to the list item layout through CreatContactProductNewViewHolder,
 * letting BaseAdapter do the base binding first. It then switches the row layout on isFooter:
 * footer rows show only productMoney, and other rows show the contract detail fields and hide
 * productMoney.
 */
package com.dalrerel.cloudcoach.business.contract.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.model.DetailProjectModel
import com.dalrerel.cloudcoach.business.contract.viewholder.CreatContactProductNewViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CreatContractAdapter(context: Context): BaseAdapter<DetailProjectModel>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return CreatContactProductNewViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_creat_contract_list_new_layout
    }

    public var moreMoney:String? = "0"
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The cast only holds because getViewHolder always creates a
        // CreatContactProductNewViewHolder. Any other holder type would throw ClassCastException.
        val myHolder = holder as CreatContactProductNewViewHolder
        val dataModel = dataList?.get(position)
        // A null model or a null isFooter falls into the footer branch. Both branches set every
        // view, because recycled holders would otherwise keep the visibility from their previous
        // row.
        if (dataModel?.isFooter == false){
            myHolder.checked?.visibility = View.VISIBLE
            myHolder.productNum?.visibility = View.VISIBLE
            myHolder.typeName?.visibility = View.VISIBLE
            myHolder.totalMoney?.visibility = View.VISIBLE
            myHolder.creatPeople?.visibility = View.VISIBLE
            myHolder.creatTime?.visibility = View.VISIBLE
            myHolder.reviewTime?.visibility = View.VISIBLE
            myHolder.productMoney?.visibility = View.GONE
            myHolder.itemView?.setBackgroundColor(Color.parseColor("#ffffff"))
        }else{
            myHolder.checked?.visibility = View.GONE
            myHolder.productNum?.visibility = View.GONE
            myHolder.typeName?.visibility = View.GONE
            myHolder.totalMoney?.visibility = View.GONE
            myHolder.creatPeople?.visibility = View.GONE
            myHolder.creatTime?.visibility = View.GONE
            myHolder.reviewTime?.visibility = View.GONE
            myHolder.productMoney?.visibility = View.VISIBLE
            myHolder.itemView?.setBackgroundColor(Color.parseColor("#ffffff"))
        }
    }
}
