/*
 * Holds one row of a visit list as Jackson reads it from JSON, skipping unknown keys. Every field
 * is mutable and starts as null, or as zero for amount. The row exposes its id through
 * CommIdEntity.
 */
package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.comm.model.CommIdEntity
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class VisitListEntity:Serializable,CommIdEntity{
    var client_name: String? = null
    var actiontypename: String? = null
    var resource_user_name: String? = null
    var amount_str: String? = null
    var project_id: String? = null
    var sendsum: String? = null
    var id: String? = null
    var status: String? = null
    var visit_contacts: String? = null
    var project_name: String? = null
    var apply_status: String? = null
    var readycount: String? = null
    var visit_date: String? = null
    var amount: Int = 0
    var realname: String? = null
    var complete: String? = null
    var client_id: String? = null
    @JsonProperty("is_add_user")
    var is_add_user: String? = null

    /**
     * Returns an empty string instead of null when id was never set, so callers always get a
     * non-null value.
     */
    override fun getCommId(): String {
        return id?:""
    }

}
