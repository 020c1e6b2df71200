/*
 * Holds one attendance card record that Jackson builds from JSON: an id, site, coordinates and a
 * precision string, plus two forms of on-work and off-work data. One form is a nested WorkDTO
 * object, and the other is a flat string with a status string beside it. Unknown keys are skipped
 * rather than failing the parse.
 */
package com.dalrerel.cloudcoach.checkwork.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CardData : Serializable {

    @JsonProperty("id")
    var id: String? = null

    @JsonProperty("site")
    var site: String? = null

    /**
     * A missing latitude or longitude leaves 0.0, which looks the same as a real zero coordinate.
     */
    @JsonProperty("latitude")
    var latitude = 0.0

    @JsonProperty("longitude")
    var longitude = 0.0

    @JsonProperty("precision")
    var precision: String? = null

    @JsonProperty("on_work")
    var onWork: WorkDTO? = null

    @JsonProperty("off_work")
    var offWork: WorkDTO? = null

    @JsonProperty("on_work_1")
    var onWork1: String? = null

    @JsonProperty("off_work_1")
    var offWork1: String? = null

    @JsonProperty("on_work_1_status")
    var onWork1Status: String? = null

    @JsonProperty("off_work_1_status")
    var offWork1Status: String? = null

    /**
     * Kept as text, so callers compare string values.
     */
    @JsonProperty("is_work_day")
    var isWorkDay: String? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class WorkDTO : Serializable {

        /**
         * The Kotlin name keeps the JSON snake_case form, unlike its sibling fields.
         */
        @JsonProperty("clock_time")
        var clock_time: String? = null

        @JsonProperty("is_clock")
        var isClock: String? = null

        @JsonProperty("status")
        var status: String? = null

        @JsonProperty("msg")
        var msg: String? = null

        @JsonProperty("clock_status")
        var clockStatus: String? = null
    }
}
