/*
 * Jackson-readable, Serializable model for one selectable receivable row: header and checked
 * flags, amounts and ids kept as nullable strings, and a nested list of per-product entries.
 * Unknown JSON keys are ignored at both levels, so extra server fields do not break parsing.
 */
package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ReceivableSelectItemModel : Serializable {
    var isHeader: Boolean = false
    var isChecked : Boolean = false
    var countmoney: String? = null//当前回款总额
    var payment_num: String? = null//回款编号
    var paymentid: String? = null
    var noinvoice_money: String? = null//未开票总金额
    var product_name: String? = null
    var total_price: String? = null
    var createtime:String? = null
    var product: List<ListEntity>? = null

    /**
     * These are plain vals, not const, so Java code reaches them through the companion's getters;
     * 0 marks a parent row and 1 a child row.
     */
    companion object {
        val ITEM_TYPE_PARENT = 0
        val ITEM_TYPE_CHILD = 1
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var productid: String? = null
        var input_money: String? = null
        var paymentid: String? = null
        var product_id: String? = null
        var product_name: String? = null
        var total_price: String? = null
        var noinvoice_money: String? = null
    }
}
