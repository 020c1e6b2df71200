/*
 * An id, name and count read from JSON as strings; count is not parsed into a number.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class TeacherTag : Serializable {
    var id: String? = null
    var name: String? = null
    var count: String? = null
}
