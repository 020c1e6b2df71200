/*
 * Holds a deserialized visit-activity list response. It has a data block and a count block of the
 * same DataDTO shape, a filter module string and an order-status list, with per-user rows nested
 * under DataDTO.list. Every class here carries ignoreUnknown, so unknown JSON keys are skipped at
 * each level.
 */
package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class VisitActivityListDataEntity : Serializable {

    @JsonProperty("data")
    var data: DataDTO? = null

    /**
     * Uses the same DataDTO type as data, so it carries its own paging fields and list.
     */
    @JsonProperty("count")
    var count: DataDTO? = null

    @JsonProperty("filter_module")
    var filterModule: String? = null

    @JsonProperty("orderstatus")
    var orderstatus: List<*>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataDTO : Serializable {
        @JsonProperty("dataCount")
        var dataCount: String? = null

        @JsonProperty("pageCount")
        var pageCount: Int? = null

        @JsonProperty("pageNum")
        var pageNum: Int? = null

        @JsonProperty("first_time")
        var first_time: String? = null

        /**
         * Typed Any, so the value keeps whatever JSON form it arrives in: number, string or
         * object.
         */
        @JsonProperty("total")
        var total: Any? = null

        @JsonProperty("list")
        var list: List<ListEntity>? = null


        @JsonIgnoreProperties(ignoreUnknown = true)
        class ListEntity : Serializable {
            /**
             * Field names match the JSON keys directly, and every field, counts included, is held
             * as a String.
             */
            var dep_name: String? = null
            var real_name: String? = null
            var userid: String? = null
            var follow_phone_client_count: String? = null
            var follow_phone_count: String? = null
            var follow_phone_ids: String? = null
            var follow_visit_client_count: String? = null
            var follow_visit_count: String? = null
            var follow_visit_ids: String? = null
        }
    }
}
