/*
 * Holds one funnel option parsed from JSON, with amount limits, product ids and names all kept as
 * nullable Strings, plus a local isChecked flag.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * 客户项目-立即跟进-项目商机
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectFunnelItemBean : Serializable {
    /**
     * isChecked is non-nullable and starts false for each new item.
     */
    var isChecked: Boolean = false


    var maximum_amount: String? = null
    var minimum_money: String? = null
    var product_ids: String? = null
    var id: String? = null
    var start_using: String? = null
    var name: String? = null
    var product_ids_name: String? = null



}
