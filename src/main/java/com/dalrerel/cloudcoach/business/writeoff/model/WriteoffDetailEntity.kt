/*
 * Flat record that Jackson fills from a JSON object; every field is a nullable String, so missing
 * keys stay null and unknown keys are skipped. It implements Serializable, so instances can be
 * passed through Java serialization, such as an Intent extra.
 */
package com.dalrerel.cloudcoach.business.writeoff.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class WriteoffDetailEntity: Serializable {
    var iprincipal_name: String? = null
    var writeoff: String? = null
    var payment_status: String? = null
    var writeofftime: String? = null
    var submittime: String? = null
    var kpname: String? = null
    var  dep_name: String? = null
    var  payment_note: String? = null
    var unpaymentallmoney: String? = null

    var paymentid: String? = null
    var paymentmoney: String? = null
    var payment_type: String? = null
    var iamount: String? = null
    var payment_num: String? = null
    var kpnum: String? = null
    var contractnum: String? = null

    var proname: String? = null
    var clientname: String? = null
}
