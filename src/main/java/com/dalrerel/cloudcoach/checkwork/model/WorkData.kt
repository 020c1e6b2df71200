/*
 * Jackson-bound model of a paged list of daily work records. The outer class carries paging
 * counters and a list of ListDTO rows, and each row holds the work times, the date parts, two
 * integer counts and status strings for one day. Both classes skip JSON keys they do not declare.
 * A property stays null when its key is absent, so readers must null-check every field.
 */
package com.dalrerel.cloudcoach.checkwork.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * Unknown top-level keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WorkData : Serializable {
    /**
     * dataCount : 1
     * pageCount : 20
     * pageNum : 1
     * list : [{"id":"48","on_work_1":"09:00","off_work_1":"18:00","id1":"","id2":"","retime_name":"","type":1,"day":"1","month":"9","year":"2020","week":"星期二","chidao":3600,"zaotui":3600,"total":"","total_str":"","status_str":"迟到早退","fail_str":"","button_status":"0","button_status_str":"待修正","is_error":false,"is_normal":""}]
     */
    @JsonProperty("dataCount")
    var dataCount: String? = null

    /**
     * Declared as Int while dataCount and pageNum are Strings, so code that compares these
     * counters has to convert one side.
     */
    @JsonProperty("pageCount")
    var pageCount: Int? = null

    @JsonProperty("pageNum")
    var pageNum: String? = null

    @JsonProperty("list")
    var list: List<ListDTO>? = null

    /**
     * ignoreUnknown lets sample keys such as id1, id2, retime_name, total and is_error arrive
     * without failing the parse; they are dropped because no property declares them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListDTO : Serializable {
        /**
         * id : 48
         * on_work_1 : 09:00
         * off_work_1 : 18:00
         * id1 :
         * id2 :
         * retime_name :
         * type : 1
         * day : 1
         * month : 9
         * year : 2020
         * week : 星期二
         * chidao : 3600
         * zaotui : 3600
         * total :
         * total_str :
         * status_str : 迟到早退
         * fail_str :
         * button_status : 0
         * button_status_str : 待修正
         * is_error : false
         * is_normal :
         */
        @JsonProperty("id")
        var id: String? = null;
        /**
         * work_type, date_str and status are bound here but absent from the sample above, so they
         * stay null on responses that omit them.
         */
        @JsonProperty("work_type")
        var work_type: String? = null

        @JsonProperty("on_work_1")
        var onWork1: String? = null;

        @JsonProperty("off_work_1")
        var offWork1: String? = null;

        @JsonProperty("type")
        var type: Int? = null

        @JsonProperty("day")
        var day: String? = null

        @JsonProperty("month")
        var month: String? = null

        @JsonProperty("year")
        var year: String? = null

        @JsonProperty("week")
        var week: String? = null

        @JsonProperty("chidao")
        var chidao: Int? = null

        @JsonProperty("zaotui")
        var zaotui: Int? = null

        @JsonProperty("total_str")
        var totalStr: String? = null

        @JsonProperty("status_str")
        var statusStr: String? = null

        @JsonProperty("fail_str")
        var failStr: String? = null

        /**
         * Both button fields are Strings even though the sample's button_status looks numeric, so
         * checks on it compare text.
         */
        @JsonProperty("button_status")
        var button_status: String? = null

        @JsonProperty("button_status_str")
        var button_status_str: String? = null

        @JsonProperty("is_normal")
        var is_normal: String? = null

        @JsonProperty("date_str")
        var dateStr: String? = null

        @JsonProperty("status")
        var status: String? = null

    }
}
