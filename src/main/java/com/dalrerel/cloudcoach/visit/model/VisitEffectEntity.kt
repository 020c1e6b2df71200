/*
 * Holds visit evaluation data read from JSON. effect and trust each hold EffectEntity groups, and
 * each group carries a classname, a selectValue and rows of RowsEntity items that pair an item id
 * and evaluateitem with an evaluatevalue.
 */
package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 *描述：拜访评价的实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class VisitEffectEntity : Serializable {
    var effect: List<EffectEntity>? = null
    var trust: List<EffectEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class RowsEntity : Serializable {
        var itemid: String? = null

        var evaluateitem: String? = null
        var evaluatevalue: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class EffectEntity : Serializable {
        var selectValue: String? = null
        var classname: String? = null
        var rows: List<RowsEntity>? = null
    }

}
