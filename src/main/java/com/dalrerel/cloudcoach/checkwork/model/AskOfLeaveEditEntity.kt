/*
 * Maps stored leave values onto Kotlin fields. Dates and times are kept as separate strings, and
 * attachments use the PicDTO shape from AskOfLeaveDetailEntity.
 */
package com.dalrerel.cloudcoach.checkwork.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * The stored values of a leave request, loaded to fill the edit screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class AskOfLeaveEditEntity : Serializable {

    /**
     * Date and time are separate fields, and callers must combine them themselves.
     */
    @JsonProperty("start_date")
    var startDate: String? = null

    @JsonProperty("start_time")
    var startTime: String? = null

    @JsonProperty("end_date")
    var endDate: String? = null

    @JsonProperty("end_time")
    var endTime: String? = null

    @JsonProperty("type")
    var type: String? = null

    @JsonProperty("type_name")
    var typeName: String? = null

    @JsonProperty("days")
    var days: String? = null

    @JsonProperty("text")
    var text: String? = null

    @JsonProperty("pic")
    var pic: List<AskOfLeaveDetailEntity.PicDTO>? = null
}
