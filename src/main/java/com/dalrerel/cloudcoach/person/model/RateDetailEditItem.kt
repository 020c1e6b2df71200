/*
 * Holds a yearly plan edit form parsed from JSON: quarter totals, a full-year plan amount and
 * twelve monthly plan amounts, all kept as nullable strings. The monthly keys in JSON start with a
 * capital letter, so each is mapped explicitly onto a lowercase property.
 */
package com.dalrerel.cloudcoach.person.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class RateDetailEditItem : Serializable {
    var month: String? = null
    var quarter1 //一月二月三月
            : String? = null
    var quarter2 //四月五月六月
            : String? = null
    var quarter3 //七月八月九月
            : String? = null
    var quarter4 //十月十一月十二月
            : String? = null
    /**
     * Kept as text; nothing here checks that it equals the sum of the quarters or months.
     */
    var planamount //全年计划指标
            : String? = null

    /**
     * 1月计划指标
     */
    @JsonProperty("January_planamount")
    var january_planamount: String? = null

    @JsonProperty("February_planamount")
    var february_planamount: String? = null

    @JsonProperty("March_planamount")
    var march_planamount: String? = null

    @JsonProperty("April_planamount")
    var april_planamount: String? = null

    @JsonProperty("May_planamount")
    var may_planamount: String? = null

    /**
     * 6月计划指标
     */
    @JsonProperty("June_planamount")
    var june_planamount: String? = null

    @JsonProperty("July_planamount")
    var july_planamount: String? = null

    @JsonProperty("August_planamount")
    var august_planamount: String? = null

    @JsonProperty("September_planamount")
    var september_planamount: String? = null

    /**
     * 10月计划指标
     */
    @JsonProperty("October_planamount")
    var october_planamount: String? = null

    @JsonProperty("November_planamount")
    var november_planamount: String? = null

    @JsonProperty("December_planamount")
    var december_planamount: String? = null
}
