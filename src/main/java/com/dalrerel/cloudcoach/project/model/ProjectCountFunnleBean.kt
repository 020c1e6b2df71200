/*
 * Jackson-bound model of a funnel response: period strings plus GraphEntity rows with amounts,
 * close rates and a project count; unknown keys are skipped and missing numbers stay 0.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectCountFunnleBean : Serializable {
    var this_month: String? = null
    var this_quarter: String? = null
    var this_year: String? = null
    var graph: List<GraphEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class GraphEntity : Serializable {
        var name: String? = null
        var amount = 0.0
        var down_payment = 0.0
        var amount_closerate = 0.0
        var down_payment_closerate = 0.0
        var pro_num = 0
        var list: String? = null
    }
}
