/*
 * Holds a list of VisitListEntity items plus three counts, each 0 unless the JSON supplies it.
 */
package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 *描述：拜访列表的实体类(计划，完成，推迟的个数)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class VisitListDataEntity : Serializable {
    var list: List<VisitListEntity>? = null
    var prepare: Int? = 0 //计划
    var complete: Int? = 0 //已完成
    var delay: Int? = 0 //推迟
}
