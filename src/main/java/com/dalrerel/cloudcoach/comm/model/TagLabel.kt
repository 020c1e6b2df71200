/*
 * Wraps one nullable label string read from JSON, ignoring any other keys.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class TagLabel : Serializable {
    var label: String? = null
}
