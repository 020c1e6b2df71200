/*
 * Holds the parsed JSON for editing an invoice: the invoice record, its payments with their
 * products, address and invoicing-information snapshots, and per-product invoice lines. Jackson
 * builds each class through its no-arg constructor and mutable properties, and each JSON key binds
 * to the property with the same name, so the underscored names mirror the incoming keys. Every
 * property starts as null and stays null when its key is absent. The nested classes are plain
 * holders with no behavior or shared state.
 */
package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * Unknown keys in the payload are skipped, so deserialization doesn't fail on fields this class
 * doesn't declare.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class EditeInvoiceDetailEntity : Serializable {

    /**
     * A single object, not a list; it is null if the key is missing or is JSON null.
     */
    var invoicedata: InvoicedataDTO? = null
    /**
     * One entry per payment, and each entry carries its own product list.
     */
    var paymentdata: List<PaymentdataDTO>? = null
    /**
     * The address snapshot is decoded straight into InvoiceSelectSendModel elements.
     */
    var invoicedata_addrshot: List<InvoiceSelectSendModel>? = null
    /**
     * The invoicing-information snapshot is decoded straight into InvoiceSelectInformationModel
     * elements.
     */
    var invoicedata_msgshot: List<InvoiceSelectInformationModel>? = null
    /**
     * Per-product lines of this invoice, each tied to it by invoiceid.
     */
    var data: List<DataDTO>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class InvoicedataDTO : Serializable {
        var id: String? = null
        var invoicenum: String? = null
        var gatherid: String? = null
        var contractid: String? = null
        var contractnum: String? = null
        var kpnum: String? = null
        var proid: String? = null
        var payment_id: String? = null
        var payment_num: String? = null
        var rejectmsg: String? = null
        var clientid: String? = null
        /**
         * Money and the tax rate are kept as String, so an amount with cents such as 12.5 keeps
         * its cents.
         */
        var iamount: String? = null
        var invoice_type: String? = null
        var taxrate: String? = null
        var invoicetime: String? = null
        var types: String? = null
        var idepartment: String? = null
        var iremark: String? = null
        var addrid: String? = null
        var invoicemsg: String? = null
        var createtime: String? = null
        var icreateuser: String? = null
        var iprincipal: String? = null
        var corpid: String? = null
        var updatetime: String? = null
        var iupdateuser: String? = null
        var submituser: String? = null
        var submittime: String? = null
        var islock: String? = null
        var istatus: String? = null
        var isinvoicestatus: String? = null
        var confirmtime: String? = null
        var confirmuser: String? = null
        var rejecttime: String? = null
        var rejectuser: String? = null
        var isaduit: String? = null
        var issingle: String? = null
        var multiterm: String? = null
        var periods: String? = null
        var paymentstatus: String? = null
        /**
         * Paid, unpaid and unconfirmed totals are strings as well, so callers must convert them
         * before doing sums; a missing key leaves null, not zero.
         */
        var paymentallmoney: String? = null
        var unpaymentallmoney: String? = null
        var unconfirmmoney: String? = null
        var paymentdate: String? = null
        var isdeleted: String? = null
        var paymentnum: String? = null
        var writeoff: String? = null
        var audit_status: String? = null
        /**
         * Typed Any? so any JSON shape binds: an object becomes a LinkedHashMap, an array an
         * ArrayList, and a scalar its boxed value.
         */
        var project_product: Any? = null
        var is_del: String? = null
        var dep_id: String? = null
        var pro_id: String? = null
        var client_name: String? = null
        var contracttitle: String? = null
        var project_name: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PaymentdataDTO : Serializable {

        var payment_num: String? = null
        var paymentid: String? = null
        /**
         * Payment total as a string, following the same money convention as the invoice.
         */
        var countmoney: String? = null
        var product: List<InvoiceSelectProductModel>? = null

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ProductDTO {

            var productid: String? = null
            var paymentid: String? = null
            var product_name: String? = null
            var total_price: String? = null
            var invoice_money: String? = null
            var noinvoice_money: String? = null
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class InvoicedataAddrshotDTO {

        var id: String? = null
        var clientid: String? = null
        var addrtype: String? = null
        var postalcode: String? = null
        var provinceid: String? = null
        var cityid: String? = null
        var areaid: String? = null
        var addrmsg: String? = null
        var contractuser: String? = null
        var contracttel: String? = null
        var addrremark: String? = null
        var corpid: String? = null
        /**
         * Both are Any?, so a null, a number or a string from the server binds without error.
         */
        var updatetime: Any? = null
        var updateuser: Any? = null
        var isdeleted: String? = null
        var createtime: String? = null
        var createuser: String? = null
        var areaname: String? = null
        var cityname: String? = null
        var provincename: String? = null
        var clientname: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class InvoicedataMsgshotDTO {

        var id: String? = null
        var clientid: String? = null
        var taxpayernum: String? = null
        var type: String? = null
        var title: String? = null
        var bank: String? = null
        var banknum: String? = null
        var bankaddr: String? = null
        var tal: String? = null
        var corpid: String? = null
        var updatetime: String? = null
        var updateuser: String? = null
        var msgremark: String? = null
        var isdeleted: String? = null
        var email: String? = null
        var itemname: String? = null
        var specs: String? = null
        var unit: String? = null
        var number: String? = null
        var types: String? = null
        var clientname: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataDTO : Serializable {

        var invoiceid: String? = null
        var productid: String? = null
        var contractid: String? = null
        var proid: String? = null
        var total_price: String? = null
        var invoice_money: String? = null
        var product_name: String? = null
        var count_price: String? = null
        var returned_money: String? = null
        var noreturned_money: String? = null
        var noinvoice_money: String? = null
        var product_id: String? = null
    }
}
