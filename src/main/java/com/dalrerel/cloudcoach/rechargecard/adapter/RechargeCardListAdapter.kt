/*
 * Shows each missing clock-in record as a row in a list. Each row's buttons and labels are set
 * from the record, and its layout depends on the adapter's `index` mode. The two buttons each open
 * `RechargeCardAddActivity` with the record's id, date and period in a Bundle. The `CLOCK_NORMAL`
 * flag tells that screen whether it is a regular make-up (true) or an anomaly review (false).
 */
package com.dalrerel.cloudcoach.rechargecard.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.rechargecard.activity.RechargeCardAddActivity
import com.dalrerel.cloudcoach.rechargecard.model.RechargeCardListDataEntity
import com.dalrerel.cloudcoach.rechargecard.viewholder.RechargeCardViewHolder
import com.dalrerel.cloudcoach.utils.Constants

class RechargeCardListAdapter(context: Context) :
    BaseAdapter<RechargeCardListDataEntity.DataDTO.ListDTO?>(context) {
    /**
     * Display mode read on every bind. 0 shows the period and hides the arrow and audit status;
     * any other value shows `type_name` and the audit status. Notify the adapter after changing it
     * so rows already on screen rebind.
     */
    var index=0
    override fun getLayoutId(): Int {
        return R.layout.ch_rechargecard_list_item_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return RechargeCardViewHolder(itemView )
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The cast is safe only because `getViewHolder` always builds a `RechargeCardViewHolder`.
        val holderView = holder as RechargeCardViewHolder
        val temp= dataList?.get(position)
        // Only an exact 1 shows the button; 0, another number or a null record hides it.
        if (temp?.button_add==1){
            holderView.addText?.visibility=View.VISIBLE
        }else{
            holderView.addText?.visibility=View.GONE
        }
        if (temp?.button_anomalous_add==1){
            holderView.noNormalText?.visibility=View.VISIBLE
        }else{
            holderView.noNormalText?.visibility=View.GONE
        }
        // A null record or field is printed as the text "null" after the label.
        holderView.timeText?.text="缺卡日期:${temp?.date}"
        holderView.addTake?.text="是否请假:${temp?.is_leave}"
        holderView.numberText?.text="工号:${temp?.bn_number}"
        holderView.ownerText?.text="姓名:${temp?.realname}"
        holderView.deptText?.text="部门:${temp?.dep_name}"
        if (index==0){
            holderView.rightImage?.visibility=View.GONE
            holderView.noTimeText?.text="缺卡时段:${temp?.period}"
            holderView.auditText?.visibility=View.GONE
        }else{
            holderView.rightImage?.visibility=View.VISIBLE
            holderView.noTimeText?.text="缺卡时段:${temp?.type_name}"
            holderView.auditText?.visibility=View.VISIBLE
            holderView.auditText?.text="审核状态:${temp?.audit_status_str}"
        }
        //补卡
        holderView.addText?.setOnClickListener {
            // `temp` is captured when the row binds, so the click sends the record that was bound
            // to this row.
            val bundle = Bundle()
            bundle.putString(Constants.CLOCK_ID, temp?.id)
            bundle.putString(Constants.CLOCK_DATE, temp?.date)
            bundle.putString(Constants.CLOCK_PERIOD, temp?.period)
            // True marks a regular make-up; the anomaly button below sends false and also adds
            // `USERS_ID`.
            bundle.putBoolean(
               Constants.CLOCK_NORMAL,
               true
            )
            // The two zeros are the enter and exit animation resource ids.
            ActivityUtils.startActivity(
                bundle,
                RechargeCardAddActivity::class.java,
                0,
                0
            )
        }
        //异常审核
        holderView.noNormalText?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.CLOCK_ID, temp?.id)
            bundle.putString(Constants.CLOCK_DATE, temp?.date)
            bundle.putString(Constants.CLOCK_PERIOD, temp?.period)
            bundle.putString(Constants.USERS_ID, temp?.userid)
            bundle.putBoolean(
                Constants.CLOCK_NORMAL,
                false
            )
            ActivityUtils.startActivity(
                bundle,
                RechargeCardAddActivity::class.java,
                0,
                0
            )
        }
    }
}
