/*
 * Holds one history record of a project analysis as bound by Jackson; every field is nullable, so
 * a key absent from the JSON stays null, and chanceClass, typed Any, takes whatever JSON shape
 * arrives.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * 项目分析
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalyzeHistoryBean  : Serializable{
    var name: String? = null
    var project_id: String?=null
    var logic_id: String?=null
    var userid: String?=null
    var corpid: String?=null
    var chanceClass:Any?=null
    var close_status: String?=null
    var close_status_str: String?=null

    /**
     * Kotlin drops the get prefix for properties whose names start with is, so the explicit name
     * keeps the JSON key is_max bound.
     */
    @JsonProperty("is_max")
    var  is_max:  String?=null
    var amount: String?=null
    var down_payment: String?=null
    var dealtime: String?=null
    var dealtime_str: String?=null
    var createtime: String?=null
    var createtime_str: String?=null
    var realname: String?=null

    var closerate: String?=null
    var health: String?=null
    var logic_time: String?=null

    var logic_time_str: String?=null
    var stage: String?=null
    var stage_str: String?=null



}
