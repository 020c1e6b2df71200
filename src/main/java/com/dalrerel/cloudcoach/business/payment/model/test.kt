package com.dalrerel.cloudcoach.business.payment.model

/**
 * This is a status/msg/data wrapper around a payment detail. It has no ignoreUnknown annotation,
 * so unknown fields follow the mapper's default handling.
 */
class test {
    var data: DataEntity? = null
    var status: Int? = null
    var msg: String? = null
    class DataEntity {
        var payment_num: String? = null//回款编号	商机名称-20200701-001
        /**
         * witeoff_status must match the JSON key spelling exactly, or the value stays null.
         */
        var witeoff_status: String? = null//是否已核销	1-已核销 2-未核销 3-部分已核销 -->
        var proname: String? = null//商机名称	暂无商机名称
        var proid: String? = null//商机编号
        var contractnum: String? = null//合同编号	暂无合同号
        var contractid: String? = null
        var clientname: String? = null//客户名称	研发设计单位名称
        var payment_date: String? = null//回款日期	2020-01-01
        var paymentmoney: String? = null//回款金额	89.61
        var iamount: String? = null//计划回款金额：展示空不要展示
        var unpaymentallmoney: String? = null//未回款总金额（合同的总金额 - 总的回款金额）
        var writeoff: String? = null//已核销金额	暂无核销记录
        var audit_status: String? = null


        var payment_type: String? = null//回款方式	1-电汇 2-支票 3-现金 4-银行承兑
        var paymentid: String? = null//回款编号	1
        var kpname: String? = null//KP名称
        var kpnum: String? = null//KP编号	303
        var payment_status: String? = null
        var invoice_id: String? = null//回款计划编号
        var iprincipal: String? = null//计划负责人
        var submittime: String? = null//提交合同时间	2020-01-01
        var writeofftime: String? = null//提交合同时间	2020-01-01
        var is_audit: String? = null//编辑更多是否显示	0=不显示，1=显示
        var is_payment: String? = null//核销更多是否显示	0=不显示，1=显示
        var is_display: String? = null
        var payment_mode: String? = null//核销状态	1-已核销  2-未核销  3-部分核销
        var payment_note: String? = null//备注说明	暂无说明
        var canedit: String? = null//是否可以编辑（结算审核通过后不可更改 0 不可编辑 1 可编辑
        var createusername: String? = null



        var createtime: String? = null//2020-01-01 11:59:27	创建时间
        var edit_user_id: String? = null//最后编辑人编号	1
        var edit_user_name: String? = null//最后编辑人
        var edittime: String? = null//9	最后编辑时间
        var create_user_id: String? = null//建单人
        /**
         * This is an Int, as in PaymentDetailDataEntity, while is_audit and is_payment stay
         * strings.
         */
        var is_more: Int? = null//0：不显示任何更多的按钮， 1：可以编辑和删除更多的按钮,2:已提交只能删除
        var iprincipal_name: String? = null//计划负责人
        var dep_name: String? = null
        var more_button: List<MoreButtonEntity>? = null
        /**
         * This type is separate from PaymentDetailDataEntity.MoreButtonEntity, and the two are not
         * interchangeable even though their fields match.
         */
        class MoreButtonEntity {
            var id: Int? = null
            var name: String? = null
            var key: String? = null
        }

    }
}
