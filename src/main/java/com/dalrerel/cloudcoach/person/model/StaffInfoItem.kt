/*
 * A staff member's profile as Jackson binds it from JSON, which ignores unknown fields. Every
 * field is a nullable string.
 */
package com.dalrerel.cloudcoach.person.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class StaffInfoItem : Serializable {
    var head: String? = null
    var realname: String? = null
    var dep_name: String? = null
    var mobile: String? = null
    var email: String? = null
    var position_name: String? = null
    var is_login: String? = null
    var ismanager: String? = null
}
