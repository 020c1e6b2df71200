/*
 * Chart data for one client: stage totals, a per-stage list of chart entries and product
 * name/value pairs. All values are kept as strings, so callers parse the numbers themselves.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientDetaiPieAndFunnelModel : Serializable {

    var stage_list: List<StageListEntity>? = null
    var chart: List<ChartEntity>? = null
    var product_chart: List<ProdictChartEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class StageListEntity : Serializable {
        /**
         * Amount, count and forecast arrive as text and need parsing before any arithmetic.
         */
        var amount: String? = null
        var count: String? = null
        var forecast: String? = null
        var id: String? = null
        var name: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ChartEntity : Serializable {
        var stage: String? = null

        /**
         * Without the annotation Jackson would derive "pname" from the getter getPName, so the
         * JSON key "pName" would be ignored.
         */
        @JsonProperty("pName")
        var pName: String? = null

        @JsonProperty("pMoney")
        var pMoney: String? = null

        @JsonProperty("pDate")
        var pDate: String? = null

        @JsonProperty("pQuality")
        var pQuality: String? = null

        @JsonProperty("pWin")
        var pWin: String? = null

        @JsonProperty("pLink")
        var pLink: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ProdictChartEntity : Serializable {
        /**
         * Value is kept as a string even though it is paired with a name for charting.
         */
        var value: String? = null
        var name: String? = null
    }
}
