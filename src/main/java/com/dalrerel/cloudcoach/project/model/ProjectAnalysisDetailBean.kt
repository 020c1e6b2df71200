/*
 * Aggregates a full project-analysis result parsed from JSON: suggestion, risk warnings and their
 * count, three-part items, plan suggestion, percentage sections, project and comparison scores and
 * win indexes, and action suggestions. Two nested classes model the percentage sections.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalysisDetailBean: Serializable {
    var xiaoluo:ProjectAnalysisDetailSuggest? = null  // 客观建议
    var risk_warning:ProjectAnalysisDetailWarning? = null
    var risk_warning_count:String? = null
    var three_broad_axe:ProjectAnalysisDetailThreeBroadAxe? = null
    var planSuggestion:ProjectAnalysisDetailPlanSuggestion? = null  // 行动计划建议
    var percentage: ProjectAnalysisPercentage? = null
    var new_is_pro_an:String? = null // 1为新加入项目，0老项目

    // 是否最新的项目分析，默认为0
    @JsonProperty("is_newest_proAn")
    var is_newest_proAn: Int? = 0

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ProjectAnalysisPercentage: Serializable {
        var situation: ProjectAnalysisPercentageItem? = null
        var chance_class: ProjectAnalysisPercentageItem? = null
        var goal: ProjectAnalysisPercentageItem? = null
        var role: ProjectAnalysisPercentageItem? = null
        var health_degree: ProjectAnalysisPercentageItem? = null

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ProjectAnalysisPercentageItem: Serializable {
        var title:String? = null
        /**
         * Non-null Int that stays 0 when the key is absent, so 0 can mean either a missing value
         * or a real zero.
         */
        var percentage = 0
        var name:MutableList<String>? = null
    }

    var exceed:String? = null
    var exceed_name:String? = null
    /**
     * Fixes the JSON key as Winindex with its capital W, independent of accessor-derived naming.
     */
    @JsonProperty("Winindex")
    var Winindex: String? = null
    @JsonProperty("contrast_Winindex")
    var contrast_Winindex: String? = null
    var pro_defen: String? = null
    var contrast_defen: String? = null
    var head: String? = null
    var project_id: String? = null
    var  realname: String? = null
    var action_suggest: ProjectAnalysisActionSuggest? = null

}
