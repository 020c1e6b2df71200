package com.dalrerel.cloudcoach.business.payment.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON fields are skipped, so extra server fields do not break parsing of this detail
 * payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PaymentDetailDataEntity {

    var paymentid:String?=null//回款编号	1
    var payment_num:String?=null//回款编号	商机名称-20200701-001
    /**
     * witeoff_status keeps the spelling of its JSON key, and renaming the property would stop the
     * field from binding.
     */
    var witeoff_status:String?=null//是否已核销	1-已核销 2-未核销 3-部分已核销 -->
    var proid:String?=null//商机编号	1
    var proname:String?=null//商机名称
    var contractid:String?=null//合同编号	1
    var contractnum:String?=null//合同编号
    var clientname:String?=null//客户名称	研发设计单位名称
    var kpnum:String?=null//KP
    var kpname:String?=null//KP名称
    var invoice_id:String?=null//回款计划编号
    var iprincipal:String?=null//计划负责人
    var iprincipal_name:String?=null
    /**
     * The value arrives as text, so a zero check must compare strings or parse the value first.
     */
    var iamount:String?=null//计划回款状态0是计划回款 非0是实际回款 ，计划回款不显示操作按钮

    @JsonProperty("is_audit")
    var is_audit:String?=null//编辑更多是否显示	0=不显示，1=显示
    /**
     * is_more is an Int, unlike the string flags beside it, so comparisons against it use numbers.
     */
    @JsonProperty("is_more")
    var is_more:Int?=null
    @JsonProperty("is_payment")
    var is_payment:String?=null//核销更多是否显示	0=不显示，1=显示
    @JsonProperty("is_display")
    var is_display:String?=null

    var payment_date:String?=null//回款日期	2020-01-01
    var writeofftime:String?=null//提交合同时间	2020-01-01
    /**
     * Amounts are kept as strings as received and must be parsed before any arithmetic.
     */
    var paymentmoney:String?=null//回款金额	89.61
    var unpaymentallmoney:String?=null//未回款总金额（合同的总金额 - 总的回款金额）
    var payment_type:String?=null//回款方式	1-电汇 2-支票 3-现金 4-银行承兑
    var writeoff:String?=null//已核销金额	暂无
    var audit_status: String? = null//审核状态0：待提交 1：待审核 2：已审核  4：审核驳回
    var canedit:String?=null//是否可以编辑（结算审核通过后不可更改 0 不可编辑 1 可编辑
    var payment_note:String?=null//说明	暂无说明

    var payment_mode:String?=null
    var payment_status:String?=null
    var createusername:String?=null//建单人
    var createtime:String?=null//创建时间	2020-07-01
    var submittime:String?=null//提交时间	暂无提交
    //最后编辑人
    var edit_user_id:String?=null
    var edittime:String?=null
    var edit_user_name:String?=null
    //建单人
    var create_user_id:String?=null
    //更多按钮显示数据
    var more_button:List<MoreButtonEntity>?=null
    @JsonIgnoreProperties(ignoreUnknown = true)
    class MoreButtonEntity
    {
        var id:Int?=null
        var key:String?=null
        var name:String?=null
    }
    var dep_name:String?=null//部门名称
}
