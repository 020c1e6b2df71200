/*
 * JSON model for comparing two sides. title_one and title_two pair with re_one_arr and re_two_arr.
 * Each ArrEntity is a named list of DataEntity entries with key, name, value and color, all
 * strings. contrast lists key and name pairs, and source_events carries ProjectPlanItemBean
 * entries. Any field stays null when absent, and unknown fields are ignored.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalyseCompareEntity : Serializable {
    var projectId: String? = null
    var title_one: String? = null
    var title_two: String? = null
    var contrast: MutableList<ContrastEntity>? = null
    var re_one_arr: MutableList<ArrEntity>? = null
    var re_two_arr: MutableList<ArrEntity>? = null
    var source_events: MutableList<ProjectPlanItemBean>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ContrastEntity : Serializable {
        var key: String? = null
        var name: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ArrEntity : Serializable {
        var name: String? = null
        var data: List<DataEntity>? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataEntity : Serializable {
        var key: String? = null
        var name: String? = null
        var value: String? = null
        var color: String? = null
    }
}
