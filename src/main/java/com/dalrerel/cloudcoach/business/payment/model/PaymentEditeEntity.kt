package com.dalrerel.cloudcoach.business.payment.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)

class PaymentEditeEntity :Serializable{

    /**
     * Both sections are nullable, and a payload that omits either leaves it null, not empty.
     */
    var paymentdata: DataEntity? = null
    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataEntity : Serializable
    {
        var paymentid: String? = null//回款编号	1->新增 有值->编辑
        var client_name: String? = null//客户名称
        var clientid: String? = null//客户编号	11
        var payment_date: String? = null//回款日期
        var payment_num: String? = null//回款编号	商机名称-20200701-001->新增 有值->编辑
        var project_name: String? = null//商机名称
        var kpnum: String? = null//KP
        var proid: String? = null//商机编号
        var contractnum: String? = null//合同编号
        var contractid: String? = null//合同编号
        var payment_mode: String? = null//核销状态	1-已核销  2-未核销  3-部分核销
        var payment_type: String? = null//回款方式	1-电汇  2-支票  3-现金 4-银行承兑
        var payment_note: String? = null//备注说明	暂无说明
        // paymentmoney, noreturned_money and this_payment_money are strings, so parse them before
        // adding or comparing amounts.
        var paymentmoney: String? = null//本期回款总金额
        var noreturned_money: String? = null//未回款总金额
        var this_payment_money: String? = null//回款金额(最新数据)
        var invoice_id: String? = null//编辑才会有的 回款计划编号（如果选择了回款计划，必传，否则不用传递该字段）
    }
    var payment_productdata:ArrayList<InvoiceSelectProductModel>?=null//新增 回款计划
}
