/*
 * Jackson-bound shape of one receivable list response: totals, the rows of the current page and
 * paging info, with unknown JSON keys ignored at every level.
 */
package com.dalrerel.cloudcoach.business.receivable.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.model.CommIdEntity

@JsonIgnoreProperties(ignoreUnknown = true)
class ReceivableDataListEntity {
    /**
     * Overall count, next to separate contract and invoice counts; each stays 0 if its key is
     * missing but becomes null if the JSON sends null.
     */
    var total: Int? = 0
    var contracttotal: Int? = 0
    var invoicetotal: Int? = 0
    /**
     * Null when the response has no list key, so readers must null-check before use.
     */
    var list: List<ListEntity>? = null
    var page: PageEntity? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : CommIdEntity {
        /**
         * Row identity for CommIdEntity; throws NullPointerException when the row came without an
         * id.
         */
        override fun getCommId(): String {
            return id!!
        }

        // 回款金额
        var contract_received: String? = null

        // 发票
        var invoicenum: String? = null

        // 客户名
        var client_name: String? = null

        // 发票id
        var invoice_id: String? = null
        var contract_receivable: String? = null

        // 合同登记人名称
        var realname: String? = null

        // 回款id
        var payment_id: String? = null
        var id: String? = null
        var pro_name: String? = null
        var updatetime: String? = null

        // 合同id
        var contract_id: String? = null

        //合同未收款金额
        var contract_uncalled: String? = null
        var proid: String? = null
        var inputtime: String? = null

        // 发票gui_id
        var parent_id: String? = null
        var child: String? = null

        // 客户id
        var clientid: String? = null

        // 合同
        var contractnum: String? = null
        var invoice_uncalled: String? = null
        var type: String? = null
        var url: String? = null

        // 回款状态
        // 1表示无回款，2为部分回款，3为全部回款
        var payment_status: String? = null
        var invoice_receivable: String? = null
        var invoice_received: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PageEntity {
        /**
         * Paging counters exactly as sent, nullable with no default, so a missing key leaves null
         * rather than 0.
         */
        var page_total: Int? = null
        var page_num: Int? = null
        var page_count: Int? = null
        var list_all_count: Int? = null

    }
}
