/*
 * Jackson-bound risk response whose convert() makes three passes over graph through the shared
 * private max: find the largest count, turn each count into a percent of it, then map that percent
 * into 40–100.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectCountRiskBean : Serializable {
    var this_week: String? = null
    var this_month: String? = null
    var this_quarter: String? = null
    var this_year: String? = null
    private var max = 0
    var graph: List<GraphEntity>? = null
    var pro_list: List<ProjectListSub>? = null

    /**
     * 按最大数量计算每项的进度，并映射到40~100之间
     */
    fun convert() {
        graph?.let {
            for (entity in it) {
                // Example: counts 5 and 2 give max 5; pass two yields 100 and 40, and pass three
                // yields 100 and 64 (60 * 0.4 + 40).
                if (entity.count > max) {
                    max = entity.count
                }
            }
        }
        graph?.let {
            for (entity in it) {
                // If every count is 0, max stays 0 and the float division gives NaN; toInt() turns
                // that into 0, so pass three yields 40.
                entity.process = (entity.count.toFloat() / max * 100).toInt()
            }
        }
        graph?.let {
            for (entity in it) {
                entity.process = (60 * (entity.process / 100.0f) + 40).toInt()
            }
        }
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    class GraphEntity : Serializable {
        var name: String? = null
        var count = 0
        var process = 0
    }
}
