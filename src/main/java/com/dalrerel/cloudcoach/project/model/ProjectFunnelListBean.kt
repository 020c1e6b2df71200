/*
 * Wraps a list of ProjectFunnelItemBean entries; list stays null when the key is absent.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * 客户项目-立即跟进-项目商机
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectFunnelListBean : Serializable {


    var list: List<ProjectFunnelItemBean>? = null


}
