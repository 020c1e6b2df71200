/*
 * Carries the strategy suggestion part of a project analysis, bound by Jackson from snake_case
 * keys that match the property names. Unknown keys are skipped on this class and on both nested
 * classes here, and those nested classes are Serializable too, so the model can be passed on as
 * one object.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * 项目分析
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalysisStrategySuggestModel : Serializable {
    /**
     * xiaoluo : {"title1":"项目难度并不大","title2":"销售团队对这个客户或者这个产品的了解程度较高","tag":"销售团队专业度高","suggest":[{"text":"竞争","color":"#6496e4"},{"text":"决策链","color":"#3bd5f1"},{"text":"销售阶段","color":"#3b7ef1"}]}
     * parameter : {"circle_color_max":15.9,"circle_size_max":3,"support_min":5.6,"circle_color_min":2.1,"engagement_min":6.7,"circle_size_min":1.2,"support_max":5.6,"engagement_max":15.9}
     */
    var xiaoluo: ProjectAnalysisDetailSuggest? = null
     var project_id: String?=null
     var logic_id: String?=null
     var parameter: ParameterEntity? = null
     var allarray: List<AllarrayEntity>? = null
     var people: List<PeopleBean>? = null
    var action_suggest: ProjectAnalysisActionSuggest? = null

    /**
     * Numeric bounds read as floats; a key missing from the JSON leaves its value at 0, and a
     * whole number such as circle_size_max 3 in the sample becomes 3.0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ParameterEntity:Serializable {
        /**
         * circle_color_max : 15.9
         * circle_size_max : 3
         * support_min : 5.6
         * circle_color_min : 2.1
         * engagement_min : 6.7
         * circle_size_min : 1.2
         * support_max : 5.6
         * engagement_max : 15.9
         */
        var circle_color_max = 0f
        var circle_size_max = 0f
        var support_min = 0f
        var circle_color_min = 0f
        var engagement_min = 0f
        var circle_size_min = 0f
        var support_max = 0f
        var engagement_max = 0f
    }

    /**
     * Groups a list of PeopleBean entries under one name.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class AllarrayEntity:Serializable {
        /**
         * name : 项目经理
         */
        var name: String? = null
        var value: List<PeopleBean>? = null
    }


}
