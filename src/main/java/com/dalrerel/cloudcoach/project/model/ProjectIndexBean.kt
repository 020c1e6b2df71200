/*
 * Holds one JSON payload as a mutable, Serializable object graph. The outer bean carries flat
 * string fields, a nested TradeindexEntity and a list of IndexinfoEntity. All three classes ignore
 * unknown JSON properties, so extra server fields never fail deserialization.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * @Desc 商机指数
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectIndexBean : Serializable {
    var max: String? = null
    var tradeindex: TradeindexEntity? = null
    var plan: String? = null
    var separate_three: String? = null
    var project_id: String? = null
    var health_a: String? = null
    var logic_id: String? = null
    var health: String? = null
    var separate_two: String? = null
    var win_pro_userid: String? = null
    var separate_one: String? = null
    var region_value: String? = null
    var win_region = 0
    /**
     * Typed Any? so Jackson accepts whatever JSON type arrives here, whether a string, number,
     * object or array.
     */
    var closerate: Any? = null
    var separate: List<List<String>>? = null
    var sort_name: Array<String>? = null
    var indexinfo: List<IndexinfoEntity>? = null
    /**
     * Nested rather than inner, and Serializable, so Jackson can build it without an outer
     * instance and Java serialization of the outer bean still succeeds.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class TradeindexEntity : Serializable {
        var feedback: String? = null
        var coach: String? = null
        var result: String? = null
        var eb: String? = null
        var personalwin: String? = null
        var support: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class IndexinfoEntity : Serializable {
        var value = 0
        var probability = 0
        var name: String? = null
        var setval: String? = null
        var sort: IntArray? = null
    }
}
