/*
 * Holds one receivable record's detail as bound by Jackson, ignoring unknown keys, and is
 * Serializable so it can travel in a Bundle or Intent extra.
 */
package com.dalrerel.cloudcoach.business.receivable.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ReceivableDetailEntity : Serializable {
    /**
     * Every field is a nullable String, amounts and times included, so callers must null-check and
     * parse before computing.
     */
    var id: String? = null
    var create_userid: String? = null
    var corpid: String? = null
    var type: String? = null
    var clientid: String? = null
    var proid: String? = null
    var contract_id: String? = null
    var contractnum: String? = null
    var invoice_id: String? = null
    var invoicenum: String? = null
    var parent_id: String? = null
    var payment_id: String? = null

    /**
     * 1无回款2未全部回款3全部回款
     */
    var payment_status: String? = null
    var contract_receivable: String? = null
    var contract_received: String? = null
    var contract_uncalled: String? = null
    var invoice_receivable: String? = null
    var invoice_received: String? = null
    var invoice_uncalled: String? = null
    var inputtime: String? = null
    var updatetime: String? = null
    /**
     * client_name and clientname, like project_name and proname, are separate fields; each fills
     * only when the JSON uses that exact key.
     */
    var client_name: String? = null
    var project_name: String? = null
    var clientname: String? = null
    var proname: String? = null
    var invoicetime: String? = null
    var contime: String? = null
    var payment_status_name: String? = null
    var depmame: String? = null
    var realname: String? = null
}
