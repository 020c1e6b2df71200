/*
 * Holds weekly statistics chart data as Jackson-bound objects: the outer object carries a list of
 * entries, and each entry carries its own counts plus a list of per-week points. Unknown JSON keys
 * are ignored at every level.
 */
package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklyStatisticsCharsDataEntity : Serializable {

    var list: List<ListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {

        var id: String? = null
        var head: String? = null
        var name: String? = null
        var type: String? = null

        /**
         * Counts arrive as strings, so callers must parse them and handle null or non-numeric
         * text.
         */
        var all_project_count: String? = null
        var client_newly: String? = null
        var client_total: String? = null

        var this_week_add_followup_count: String? = null
        var this_week_add_project_count: String? = null
        var this_week_project_promotion_count: String? = null
        var this_week_project_win_rate_count: String? = null
        var this_week_update_project_count: String? = null

        var color_str: String? = null

        var analyze_line_chart: List<AnalyzeLineChartEntity>? = null



        @JsonIgnoreProperties(ignoreUnknown = true)
        class AnalyzeLineChartEntity : Serializable {

            var week_num: String? = null
            var count: String? = null

        }
    }
}
