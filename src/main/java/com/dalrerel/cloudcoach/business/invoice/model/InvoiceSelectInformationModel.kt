package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** An invoice title entry of a client (PP.AppInvoice.get_invoicemsg), or a heading/add row of the form. */
@JsonIgnoreProperties(ignoreUnknown = true)
class InvoiceSelectInformationModel : Serializable {
    var id: String? = null
    var clientid: String? = null
    var type: String? = null
    var title: String? = null
    // Read by the edit screen, which fills its form from this entry's fields.
    var clientname: String? = null
    var taxpayernum: String? = null
    var bank: String? = null
    var banknum: String? = null
    var bankaddr: String? = null
    var tal: String? = null
    var email: String? = null
    var msgremark: String? = null

    var isChecked = false
    var isInformationHeader = false
    var isAddInformation = false
}
