/*
 * Holds one mailing address for invoice delivery as read from JSON, plus three false-by-default
 * flags that mark it as a header, an add entry or a checked choice in a list.
 */
package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class InvoiceSelectSendModel : Serializable{

    var provincename: String? = null
    var areaname:String? = null
    var addrmsg :String? = null
    var clientname :String? = null
    var addrremark :String? = null
    var addrtype :String? = null
    var areaid :String? = null
    var cityid :String? = null
    var cityname :String? = null
    var clientid :String? = null
    var contracttel :String? = null
    var contractuser :String? = null
    var corpid :String? = null
    var createtime :String? = null
    var createuser :String? = null
    /**
     * Unlike the other fields, id starts as an empty string, so an address that is never given one
     * yields blank text rather than null.
     */
    var id :String? = ""
    var isdeleted :String? = null
    var postalcode :String? = null
    var provinceid :String? = null
    var updatetime :String? = null
    var updateuser :String? = null

    var isSendHeader = false
    var isAddSend = false
    var isChecked = false

}
