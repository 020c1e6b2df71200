/*
 * Fills rows of a contract's operation log with the operator's avatar, the operation date and a
 * description line, reading each row's entry from the base adapter's list.
 */
package com.dalrerel.cloudcoach.business.contract.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.model.ContractLogDataEntity
import com.dalrerel.cloudcoach.business.contract.viewholder.ContractLogViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager

class ContractLogAdapter(context: Context) :
    BaseAdapter<ContractLogDataEntity.DataEntity>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_log_item_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ContractLogViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        var contractVH = holder as ContractLogViewHolder
        var logEntity = dataList?.get(position)
        // context and imgHead are asserted non-null, so binding throws if either is absent.
        PhotoManager.setUserHead(context!!, contractVH.imgHead!!, logEntity?.head)
        contractVH.txtDate?.text = logEntity?.opdate
        // Joins operatorname and operator with one space, so the values "A" and "B" give "A B".
        contractVH.txtDesc?.text = "${logEntity?.operatorname} ${logEntity?.operator}"
    }
}
