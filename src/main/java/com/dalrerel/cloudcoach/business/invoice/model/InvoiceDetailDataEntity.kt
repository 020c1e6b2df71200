/*
 * Maps the JSON for a single invoice's detail view into one nested object tree: payment, address,
 * invoice header and message blocks, a list of item lines, a list of extra buttons, and top-level
 * integer flags with a message string. Every field is nullable and starts as null, so any key
 * absent from the JSON simply stays null. The outer class and every nested class implement
 * Serializable, so the whole tree can go through Java serialization.
 */
package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * This annotation covers only the outer class; each nested class repeats it, so extra keys at any
 * level are skipped rather than failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class InvoiceDetailDataEntity : Serializable {

    var paymentdata: PaymentdataEntity? = null
    var addrdata: AddrdataEntity? = null
    var invoicedata: InvoicedataEntity? = null
    var itemData: List<InvoiceProductData>? = null
    var morebutton: List<MorebuttonEntity>? = null
    var msgdata: MsgdataEntity? = null
    var canedit: Int? = null
    var status: Int? = null
    var msg: String? = null
    var is_more: Int? = null

    /**
     * num, price and amount are declared as String, so any arithmetic on them has to parse them
     * first.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class InvoiceProductData : Serializable {

        var id: String? = null
        var invoiceid: String? = null
        var guige: String? = null
        var num: String? = null
        var name: String? = null
        var price: String? = null
        var rate: String? = null
        var unit: String? = null
        var corpid: String? = null
        var amount: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class InvoicedataEntity : Serializable {
        var invoiceid: String? = null
        var invoicenum: String? = null
        var status_name: String? = null
        /**
         * isprincipal is Boolean while isstatus below is Int, so the two flags are read from
         * different JSON types.
         */
        var isprincipal: Boolean? = null
        var invoice_type: String? = null
        var contractnum: String? = null
        var idepartment: String? = null
        var kpnum: String? = null
        var principalname: String? = null
        var iremark: String? = null
        var clientname: String? = null
        var isstatus: Int? = null
        var kpstatus: String? = null
        var isdel: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class AddrdataEntity : Serializable {
        var address: String? = null
        var postalcode: String? = null
        var addrremark: String? = null
        var contractusertel: String? = null
        var addrtype: String? = null
        var contractuser: String? = null
    }

    /**
     * Each button is a plain name and key pair; nothing here ties a key to an action.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class MorebuttonEntity : Serializable {
        var name: String? = null
        var key: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PaymentdataEntity : Serializable {
        var taxpayernum: String? = null
        var invoicenum: String? = null
        var type: String? = null
        var iremark: String? = null
        var title: String? = null
        var clientname: String? = null
        var updatetime: String? = null
        var iamount: String? = null
        var tel: String? = null
        var bank: String? = null
        var itemname: String? = null
        var number: String? = null
        var specs: String? = null
        var email: String? = null
        var unit: String? = null
        var fptype: String? = null
        var banknum: String? = null
        var bankaddr: String? = null
        var fptype_number: String? = null
        var type_number: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class MsgdataEntity : Serializable {

        var createtime: String? = null
        var createusername: String? = null
        var changeusername: String? = null
        var updatetime: String? = null
    }
}
