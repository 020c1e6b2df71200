/*
 * Holds a suggestion block parsed from JSON: headings, content, suitable and not-suitable text and
 * a project id, all nullable strings.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalysisDetailSuggest : Serializable {
    var title:String? = null
    var title_two:String? = null
    var content:String? = null
    var suitable:String? = null
    var no_suitable:String? = null
    var project_id:String? = null
}
