/*
 * Bundles analysis tips with radar drawing points and a max value string, each nullable and parsed
 * from JSON.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalyseProEntity : Serializable{
    var tips: MutableList<String>? = null
    var drawing: MutableList<ProjectAnalyseRoleRadarParams>? = null
    var max:String? = null
}
