package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * 项目列表
 */

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectItem : Serializable {
    /**
     * 项目id
     */
    var project_id: String? = null
    /**
     * 项目名称
     */
    var pro_name: String? = null
}
