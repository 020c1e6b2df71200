/*
 * Reads a logs array from JSON into LogsEntity rows of a description and a time string; missing
 * keys stay null.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClueOtherInfoEntity : Serializable {
    var logs: MutableList<LogsEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class LogsEntity : Serializable {
        var desc: String? = null
        var create_time_str: String? = null
    }
}
