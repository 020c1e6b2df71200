/*
 * Describes one selectable row in an invoice's product or payment list, mixing values read from
 * JSON with flags kept for display and selection. All money amounts are strings, so any sum needs
 * parsing first, and the Boolean flags start false.
 */
package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class InvoiceSelectProductModel : Serializable  {

    var id: String? = null
    var name: String? = null
    var num: String? = null
    var invoice_money: String? = null


    var product_name: String? = null
    var product_id: String? = null
    var unit_price: String? = null
    var total_price: String? = null
    var count_price: String? = null
    var discount: String? = null
    var count: String? = null
    var contractid: String? = null

    var noreturned_money: String? = null
    var noinvoice_money: String? = null

    var returned_money: String? = null

    var invoiceid: String? = null // 发票id
    var productid: String? = null // 产品id
    var proid: String? = null // 项目id
    var paymentid: String? = null // 项目里回款id
    var input_money: String? = null // 输入的开票金额

    /**
     * These mark the row's kind, alongside isProductFooter; a plain row has all of them false.
     */
    var isProductHeader = false
    var isAddProduct = false

    var isChecked: Boolean = false


    var amount: String? = null
    var payment_money: String? = null //回款金额
    var type: String? = null
    var type_name: String? = null
    var this_payment_money: String? = null // 本次回款
    var this_invoice_money: String? = null
    var unpayment_money: String? = null

    var isProductFooter = false
    /**
     * Defaults to 0, so a row that is never given an index reports the first position.
     */
    var positonIndex: Int = 0
}
