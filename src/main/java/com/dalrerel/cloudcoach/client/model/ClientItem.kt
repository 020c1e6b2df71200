/*
 * Holds one row of a client list as read from JSON. getCommId exposes id through CommIdEntity and
 * returns an empty string when id is null.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.model.CommIdEntity
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientItem:Serializable,CommIdEntity {
    var addtime_str: String? = null
    var contact: String? = null
    var id: String? = null
    var name: String? = null
    var dir: String? = null
    var trade_id: String? = null
    var trade_name: String? = null
    var definition: String? = null
    var msg_count = 0
    var fo_count = 0

    var checked = false

    override fun getCommId(): String {
        return id?:""
    }
}
