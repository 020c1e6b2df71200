/*
 * Jackson-bound model of a ranking response: period strings plus graph_new, a list of ranked
 * entries with totals, each holding StageEntity breakdowns that reuse the num, down_payment and
 * amount fields.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectCountBusinessRankingsBean : Serializable {
    var this_week: String? = null
    var this_month: String? = null
    var this_quarter: String? = null
    var this_year: String? = null
    var graph_new: List<GraphEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class GraphEntity : Serializable {
        var type: String? = null
        var ranking_id = 0
        var ranking_realname: String? = null
        var num = 0
        var down_payment = 0.0
        var amount = 0.0
        /**
         * pro_ids is kept as one raw string, and nothing here splits it.
         */
        var pro_ids: String? = null
        var list: List<StageEntity>? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class StageEntity : Serializable {
        var num = 0
        var down_payment = 0.0
        var amount = 0.0
        var name: String? = null
    }
}
