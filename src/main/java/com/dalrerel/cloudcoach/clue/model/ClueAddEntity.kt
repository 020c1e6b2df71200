/*
 * Holds one nullable clue_id read from JSON; any other reply keys are ignored.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClueAddEntity : Serializable {
    var clue_id: String? = null
}
