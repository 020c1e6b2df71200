/*
 * A department row bound by Jackson, which ignores unknown fields. It holds the department's
 * parent, names, and province, city and area both as codes and as names.
 */
package com.dalrerel.cloudcoach.person.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class DepartmentItem : Serializable {
    var id: String? = null
    var parentid: String? = null
    var name: String? = null
    var short_name: String? = null
    var dep_parent_name: String? = null
    var province: String? = null
    var city: String? = null
    var area: String? = null
    var province_name: String? = null
    var city_name: String? = null
    var area_name: String? = null
    /**
     * The Int flags stay null when the JSON leaves them out.
     */
    var whether_del: Int? = null
    var whether_dep: Int? = null
}
