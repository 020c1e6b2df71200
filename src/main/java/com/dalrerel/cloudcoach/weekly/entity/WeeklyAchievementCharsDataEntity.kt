/*
 * Jackson-mapped chart data for weekly achievements: a list of entries, each with week and year
 * totals and a line-chart series. Unknown JSON keys are ignored at every nesting level.
 */
package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklyAchievementCharsDataEntity : Serializable {
    var list: List<ListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var type: String? = null
        var id: String? = null
        var name: String? = null
        /**
         * Week totals default to 0 when their key is absent, while the year totals stay null, so
         * only the year fields need a null check.
         */
        var this_week_project_count = 0
        var this_week_project_amount = 0
        var this_week_project_down_payment = 0
        var this_year_project_count: Int? = null
        var this_year_project_amount: Int? = null
        var this_year_project_down_payment: Int? = null
        var head: String? = null
        var analyze_line_chart: List<AnalyzeLineChartEntity>? = null
        var color_str: String? = null
        @JsonIgnoreProperties(ignoreUnknown = true)
        class AnalyzeLineChartEntity : Serializable{
            var week_num: String? = null
            var count: String? = null
            var amount: String? = null
            var down_payment: String? = null
        }
    }
}
