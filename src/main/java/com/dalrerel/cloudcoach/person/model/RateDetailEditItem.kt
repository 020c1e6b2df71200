package com.dalrerel.cloudcoach.person.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class RateDetailEditItem : Serializable {
    var month: String? = null
    /**
     * Quarter values are stored apart from the monthly fields and are not computed from them.
     */
    var quarter1 //一月二月三月
            : String? = null
    var quarter2 //四月五月六月
            : String? = null
    var quarter3 //七月八月九月
            : String? = null
    var quarter4 //十月十一月十二月
            : String? = null
    /**
     * Nothing here keeps this yearly figure equal to the sum of the months.
     */
    var planamount //全年计划指标
            : String? = null

    /**
     * 1月计划指标
     */
    @JsonProperty("January_planamount")
    var January_planamount: String? = null

    @JsonProperty("February_planamount")
    var February_planamount: String? = null

    @JsonProperty("March_planamount")
    var March_planamount: String? = null

    @JsonProperty("April_planamount")
    var April_planamount: String? = null

    @JsonProperty("May_planamount")
    var May_planamount: String? = null

    /**
     * 6月计划指标
     */
    @JsonProperty("June_planamount")
    var June_planamount: String? = null

    @JsonProperty("July_planamount")
    var July_planamount: String? = null

    @JsonProperty("August_planamount")
    var August_planamount: String? = null

    @JsonProperty("September_planamount")
    var September_planamount: String? = null

    /**
     * 10月计划指标
     */
    @JsonProperty("October_planamount")
    var October_planamount: String? = null

    @JsonProperty("November_planamount")
    var November_planamount: String? = null

    @JsonProperty("December_planamount")
    var December_planamount: String? = null
}
