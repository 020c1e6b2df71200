/*
 * An id and name pair read from JSON, with unknown keys ignored and both fields null when absent.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClueGroupListItem : Serializable {
    var id: String? = null
    var name: String? = null
}
