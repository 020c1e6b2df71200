/*
 * A city's id and name, bound by Jackson, which ignores unknown JSON fields.
 */
package com.dalrerel.cloudcoach.person.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CityItem : Serializable {
    var cityid: String? = null
    var city: String? = null
}
