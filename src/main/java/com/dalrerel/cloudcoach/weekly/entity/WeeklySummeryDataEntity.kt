/*
 * Wraps a paged list of summary records: one data block holds the page's records and paging
 * values, and unknown keys are ignored.
 */
package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklySummeryDataEntity : Serializable {

    var data: DataEntity? = null


    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataEntity : Serializable {

        var list: List<ListEntity>? = null
        var pageCount: Int? = null
        var pageNum: Int? = null
        /**
         * This is a string while pageCount and pageNum are integers, so it must be parsed before
         * any arithmetic with them.
         */
        var dataCount: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var date: String? = null
        var addtime_str: String? = null
        /**
         * Unlike its neighbours, this is declared non-null with a default, so reading it needs no
         * null check.
         */
        var update_time_str = ""
        var type_name: String? = null
        var content: String? = null
        var view_status_str: String? = null
        var status_str: String? = null
        var id: String? = null
        var realname: String? = null
        var dep_name: String? = null
    }
}
