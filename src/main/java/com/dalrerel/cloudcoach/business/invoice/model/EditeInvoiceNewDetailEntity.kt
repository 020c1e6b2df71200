/*
 * Defines mutable Jackson-bound containers for one nested JSON payload: the outer entity holds one
 * header object and five lists, and the nested classes give the shapes of the header, the payment
 * groups and the line records. Jackson creates each class through its no-argument constructor and
 * fills it through the generated setters, whose names match the snake_case JSON keys, so renaming
 * a property changes which key it reads. Every field starts null and stays null when its key is
 * absent, so readers must null-check each one. Nothing here validates or computes; values are kept
 * as received.
 */
package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * With ignoreUnknown set, extra keys in a response are dropped instead of making Jackson throw
 * UnrecognizedPropertyException. The annotation is repeated on each nested class because each
 * class is checked on its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class EditeInvoiceNewDetailEntity : Serializable {
    /**
     * If the key is missing or is JSON null, this field stays null rather than becoming an empty
     * list, so callers iterating it need a null-safe call or orEmpty().
     */
    var invoice_productdata: List<DataDTO>? = null
    var invoicedata: InvoicedataDTO? = null
    /**
     * Elements bind to InvoiceSelectSendModel, so that class's fields decide which keys of each
     * address object are kept.
     */
    var invoicedata_addrshot: List<InvoiceSelectSendModel>? = null
    var invoicedata_item: List<InvoiceData>? = null
    var invoicedata_msgshot: List<InvoiceSelectInformationModel>? = null
    var paymentdata: List<PaymentdataDTO>? = null

    /**
     * This is bound from a single JSON object, not a list. Its scalar fields are String, so
     * Jackson's default coercion turns a JSON number or boolean into text, for example 1 into "1"
     * and true into "true".
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class InvoicedataDTO : Serializable {
        var addrid: String? = null
        var audit_status: String? = null
        var client_name: String? = null
        var clientid: String? = null
        var confirmtime: String? = null
        var confirmuser: String? = null
        var contractid: String? = null
        var contractnum: String? = null
        var contracttitle: String? = null
        var corpid: String? = null
        var createtime: String? = null
        var dep_id: String? = null
        var fptype: String? = null
        var gatherid: String? = null
        /**
         * Money and the tax rate are kept as String, so an amount with cents such as 12.5 keeps
         * its cents.
         */
        var iamount: String? = null
        var icreateuser: String? = null
        var id: String? = null
        var idepartment: String? = null
        var invoice_type: String? = null
        var invoicemsg: String? = null
        var invoicenum: String? = null
        var invoicetime: String? = null
        var iprincipal: String? = null
        var iremark: String? = null
        var is_del: String? = null
        var isaduit: String? = null
        var isdeleted: String? = null
        var isinvoicestatus: String? = null
        var islock: String? = null
        var issingle: String? = null
        var istatus: String? = null
        var iupdateuser: String? = null
        var kpnum: String? = null
        var multiterm: String? = null
        var payment_id: String? = null
        var payment_num: String? = null
        var paymentallmoney: String? = null
        var paymentdate: String? = null
        var paymentnum: String? = null
        var paymentstatus: String? = null
        var periods: String? = null
        var pro_id: String? = null
        var proid: String? = null
        var project_name: String? = null
        /**
         * Typed Any?, so Jackson accepts any JSON shape here: an object becomes a map, an array a
         * list, and a scalar stays a string or number. Callers must check the runtime type before
         * using it.
         */
        var project_product: Any? = null
        var rejectmsg: String? = null
        var rejecttime: String? = null
        var rejectuser: String? = null
        var submittime: String? = null
        var submituser: String? = null
        var taxrate: String? = null
        var types: String? = null
        var unconfirmmoney: String? = null
        var unpaymentallmoney: String? = null
        var updatetime: String? = null
        var writeoff: String? = null
    }

    /**
     * Each element of paymentdata pairs payment identifiers and a countmoney total with the
     * products listed under it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PaymentdataDTO : Serializable {
        /**
         * This is text, so arithmetic needs parsing first. For example, "100.50".toBigDecimal()
         * gives 100.50, while toInt() on the same text throws, and toBigDecimalOrNull() returns
         * null for empty or non-numeric text.
         */
        var countmoney: String? = null
        var payment_num: String? = null
        var paymentid: String? = null
        /**
         * Elements bind to InvoiceSelectProductModel, not to the ProductDTO class declared below.
         */
        var product: List<InvoiceSelectProductModel>? = null

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ProductDTO {
            var invoice_money: String? = null
            var noinvoice_money: String? = null
            var paymentid: String? = null
            var product_name: String? = null
            var productid: String? = null
            var total_price: String? = null
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class InvoicedataAddrshotDTO {
        var addrmsg: String? = null
        var addrremark: String? = null
        var addrtype: String? = null
        var areaid: String? = null
        var areaname: String? = null
        var cityid: String? = null
        var cityname: String? = null
        var clientid: String? = null
        var clientname: String? = null
        var contracttel: String? = null
        var contractuser: String? = null
        var corpid: String? = null
        var createtime: String? = null
        var createuser: String? = null
        var id: String? = null
        var isdeleted: String? = null
        var postalcode: String? = null
        var provinceid: String? = null
        var provincename: String? = null
        /**
         * Unlike createtime, this field and the next are typed Any?, so a string, a number or JSON
         * null are all accepted as they come; reading it as text needs toString() or a type check.
         */
        var updatetime: Any? = null
        var updateuser: Any? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class InvoicedataMsgshotDTO {
        var bank: String? = null
        var bankaddr: String? = null
        var banknum: String? = null
        var clientid: String? = null
        var clientname: String? = null
        var corpid: String? = null
        var email: String? = null
        var id: String? = null
        var isdeleted: String? = null
        var itemname: String? = null
        var msgremark: String? = null
        var number: String? = null
        var specs: String? = null
        var tal: String? = null
        var taxpayernum: String? = null
        var title: String? = null
        var type: String? = null
        var types: String? = null
        var unit: String? = null
        var updatetime: String? = null
        var updateuser: String? = null
    }

    /**
     * One of these is bound for each element of invoice_productdata. Its money and quantity fields
     * are separate strings, and nothing here checks that they agree with one another.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataDTO : Serializable {
        var this_invoice_money: String? = null//当次开票金额
        var id: String? = null
        var type: String? = null
        var type_name: String? = null
        var name: String? = null
        var amount: String? = null
        var invoice_money: String? = null
        var noinvoice_money: String? = null
        var num: String? = null
    }

    /**
     * One of these is bound for each element of invoicedata_item. Price, num, rate and amount are
     * taken as received; none is derived from the others.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class InvoiceData : Serializable {
        var amount: String? = null
        var corpid: String? = null
        var guige: String? = null
        var id: String? = null
        var invoiceid: String? = null
        var name: String? = null
        var num: String? = null
        var price: String? = null
        var rate: String? = null
        var unit: String? = null
    }
}
