package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** A client as compared for duplicates and merged (the fields the save maps send). */
@JsonIgnoreProperties(ignoreUnknown = true)
open class ClientCompareData : Serializable {
    var id: String? = null
    var viceClientId: String? = null
    var clue_id: String? = null
    var userid: String? = null
    var name: String? = null
    var place: String? = null
    var district: String? = null
    var district_name: String? = null
    var note: String? = null
    var peoples: String? = null
    var trade_id: String? = null
    var trade_name: String? = null
    var addtime: String? = null
    var phone: String? = null
    var fax: String? = null
    var url: String? = null
    var email: String? = null
    var registered_capital: String? = null
    var postcode: String? = null
    var realname: String? = null
    var addtime_str: String? = null

    /** Display companions the server left empty take their raw values, so no compared row shows blank. */
    fun convert() {
        if (district_name.isNullOrEmpty()) district_name = district
        if (addtime_str.isNullOrEmpty()) addtime_str = addtime
    }
}
