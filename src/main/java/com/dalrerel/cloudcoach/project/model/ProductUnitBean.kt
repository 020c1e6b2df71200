/*
 * Holds a unit_type tied to dep_id and userid, parsed by Jackson with unknown keys ignored. userid
 * defaults to "0" rather than null when the JSON omits it.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProductUnitBean : Serializable {

    var dep_id: String? = null
    var unit_type: String? = null
    var userid: String? = "0"
}
