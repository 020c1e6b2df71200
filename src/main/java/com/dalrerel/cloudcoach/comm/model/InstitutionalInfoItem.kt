/*
 * Holds an institution's profile as nullable strings read by Jackson, plus two levels of industry
 * and four string lists.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * 机构信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class InstitutionalInfoItem : Serializable {

    /**机构id*/
    var id: String? = null
    /**全称*/
    var name: String? = null
    var shortname: String? = null
    var contacts: String? = null
    var province: String? = null
    var city: String? = null
    var area: String? = null
    var address: String? = null
    var phone: String? = null
    var email: String? = null
    var logo_url: String? = null
    var group_id: String? = null
    /**
     * 一级行业
     */
    var trade_first_id: String? = null
    /**
     * This is the name for trade_first_id; the second level pairs trade_id with trade_name.
     */
    var trade_first_name: String? = null
    /**
     * 二级行业
     */
    var trade_id: String? = null
    var trade_name: String? = null

    /**
     * These lists are filled only when JSON keys of the same names arrive; otherwise they stay
     * null until set.
     */
    var industrySpinnerFirst: MutableList<String>? = null
    var industrySpinnerSecond: MutableList<String>? = null
    var areaSpinnerFirst: MutableList<String>? = null
    var areaSpinnerSecond: MutableList<String>? = null


}
