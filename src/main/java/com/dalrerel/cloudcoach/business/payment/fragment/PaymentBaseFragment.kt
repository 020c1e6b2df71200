/*
 * Shows a payment's detail in two DetailBodyView sections, one for base info and one for system
 * info. initView registers each field key with its Chinese label. setData later builds key-to-text
 * maps from a PaymentDetailDataEntity and passes them to setValue on the same views. The keys in
 * initView and setData line up one to one, so a new field needs a matching entry in both.
 */
package com.dalrerel.cloudcoach.business.payment.fragment

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.payment.model.PaymentDetailDataEntity
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyView

class PaymentBaseFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.ch_payment_base_fragment_layout
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // requireView throws IllegalStateException if the fragment has no view yet, so this relies
        // on initView running after the layout is created.
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("clientname", "客户名称")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("contractnum", "合同编号")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("kpnum", "发票号")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("payment_num", "回款编号")
        // Money fields are labelled in ten-thousand yuan, and their values are shown as the text
        // the entity holds, with no conversion here.
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("unpaymentallmoney", "未回款金额（万元）")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("paymentmoney", "本次回款金额（万元）")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("payment_mode", "回款方式")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("payment_date", "回款日期")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("payment_note", "备注")

        requireView().findViewById<DetailBodyView>(R.id.systemInfoView).addItem("iprincipal_name", "负责人")
        requireView().findViewById<DetailBodyView>(R.id.systemInfoView).addItem("dep_name", "部门")
        requireView().findViewById<DetailBodyView>(R.id.systemInfoView).addItem("createusername", "创建人")
        requireView().findViewById<DetailBodyView>(R.id.systemInfoView).addItem("edit_user_name", "修改人")
        requireView().findViewById<DetailBodyView>(R.id.systemInfoView).addItem("createtime", "创建时间")
        requireView().findViewById<DetailBodyView>(R.id.systemInfoView).addItem("edittime", "修改时间")
    }

    /**
     * Must be called while the fragment's view exists, since requireView throws otherwise. A null
     * t fills every field with an empty string, clearing both sections.
     */
    fun setData(t: PaymentDetailDataEntity?) {
        val baseMap = HashMap<String, String>()
        baseMap["clientname"] = t?.clientname ?: ""
        baseMap["contractnum"] = t?.contractnum ?: ""
        baseMap["kpnum"] = t?.kpnum ?: ""
        baseMap["payment_num"] = t?.payment_num ?: ""
        baseMap["unpaymentallmoney"] = t?.unpaymentallmoney ?: ""
        baseMap["paymentmoney"] = t?.paymentmoney ?: ""
        baseMap["payment_mode"] = t?.payment_mode ?: ""
        baseMap["payment_date"] = t?.payment_date ?: ""
        baseMap["payment_note"] = t?.payment_note ?: ""
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).setValue(baseMap)

        // System info covers who owns, created and last edited the payment, and when.
        val systemMap = HashMap<String, String>()
        systemMap["iprincipal_name"] = t?.iprincipal_name ?: ""
        systemMap["dep_name"] = t?.dep_name ?: ""
        systemMap["createusername"] = t?.createusername ?: ""
        systemMap["edit_user_name"] = t?.edit_user_name ?: ""
        systemMap["createtime"] = t?.createtime ?: ""
        systemMap["edittime"] = t?.edittime ?: ""
        requireView().findViewById<DetailBodyView>(R.id.systemInfoView).setValue(systemMap)
    }
}
