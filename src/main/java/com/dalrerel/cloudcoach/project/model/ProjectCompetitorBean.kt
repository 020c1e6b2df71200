/*
 * Holds a project's competitor list and an is_edit_del value for Jackson to fill. Only is_edit_del
 * has an explicit key. The list property and the CompetitorList fields use snake_case names that
 * match their JSON keys directly, and unknown keys are skipped.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * 项目竞争对手类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectCompetitorBean : Serializable {
    var list: List<CompetitorList>? = null

    /**
     * Non-null with default 0, so a response without this key leaves it at 0.
     */
    @get:JsonProperty("is_edit_del")
    var is_edit_del: Int = 0

    @JsonIgnoreProperties(ignoreUnknown = true)
    class CompetitorList : Serializable {
        var id: String? = null
        var com_id: String? = null
        var name: String? = null
        var total_num: String? = null
        var salesman: String? = null
        var product: String? = null
        var addr: String? = null
        var url: String? = null
        var brand: String? = null
        var history: String? = null
        var market_ranking: String? = null
        var production_view: String? = null
        var com_style: String? = null
        var sales_cl: String? = null
        var price_cl: String? = null
        var com_power: String? = null
    }
}
