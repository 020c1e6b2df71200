/*
 * An organisation's id and name, bound by Jackson, which ignores unknown JSON fields.
 */
package com.dalrerel.cloudcoach.person.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class OrgData : Serializable {
    var id: String? = null
    var name: String? = null
}
