/*
 * Pairs one value string with a list of action-suggestion items; either stays null when missing
 * from JSON.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalysisActionSuggest : Serializable {
    var as_value:String? = null
    var list:MutableList<ProjectAnalysisActionSuggestItem>?= null

}
