/*
 * Models one page of a payment list response: paging counters, the row items and a flag for the
 * add button. The nested types are marked ignoreUnknown, so extra JSON keys inside page or list
 * items are skipped.
 */
package com.dalrerel.cloudcoach.business.payment.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.model.CommIdEntity

class PaymentDataEntity {
    var page:PageEntity?=null
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PageEntity
    {
        var page_num:Int?=null//页码
        var page_count:Int?=null//每页数量
        var page_total:Int?=null//总页码
        var list_all_count:Int?=null//总条数
    }
    var list:List<ListEntity>?=null
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity:CommIdEntity //列表item
    {
        // Falls back to an empty string when id is null, so the CommIdEntity id is never null.
        override fun getCommId(): String {
            return id?:""
        }
        var id:String?=null//回款编号
        var proname:String?=""//项目名称
        var payment_num:String?=null//回款单号
        var payment_date:String?=null//回款日期
        var returned_money:String?=null//回款金额(总合同回款金额)
        var writeoff:String?=null//已核销金额
        var clientname:String?=null//客户名称
        var principalname:String?=null//负责人
    }
    var isadd:Int?=null//判断新增按钮是否显示 0：不显示 1：显示
}
