/*
 * Models one page of recharge-card list results, along with its counters, the filter module name
 * and the action buttons. Jackson maps each JSON key onto a property through @JsonProperty, which
 * is how a snake_case key such as filter_module reaches a camelCase property. Paging fields sit in
 * DataDTO beside the rows in list.
 */
package com.dalrerel.cloudcoach.rechargecard.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class RechargeCardListDataEntity : Serializable {
    @JsonProperty("data")
    var data: DataDTO? = null

    @JsonProperty("count")
    var count: CountDTO? = null

    @JsonProperty("filter_module")
    var filterModule: String? = null

    @JsonProperty("buttons")
    var buttons: MutableList<ButtonEntity>? = null


    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataDTO : Serializable {
        /**
         * Typed Any so that either a number or a string deserializes. Callers get whatever Jackson
         * produced, such as an Integer or a String, and must check the type.
         */
        @JsonProperty("total")
        var total: Any? = null

        @JsonProperty("pageCount")
        var pageCount: Int? = null

        @JsonProperty("pageNum")
        var pageNum: Int? = null

        @JsonProperty("list")
        var list: MutableList<ListDTO>? = null

        @JsonProperty("dataCount")
        var dataCount:String?=null

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ListDTO : Serializable {
            @JsonProperty("period")
            var period: String? = null

            @JsonProperty("userid")
            var userid: String? = null

            @JsonProperty("day_time")
            var day_time: String? = null

            @JsonProperty("on_work_1_status")
            var on_work_1_status: String? = null

            @JsonProperty("on_work_1")
            var on_work_1: String? = null

            /**
             * A non-null Int that defaults to 0, so a missing key reads as 0 rather than null.
             */
            @JsonProperty("button_add")
            var button_add: Int = 0

            @JsonProperty("realname")
            var realname: String? = null

            @JsonProperty("id")
            var id: String? = null

            @JsonProperty("button_anomalous_add")
            var button_anomalous_add: Int = 0

            @JsonProperty("bn_number")
            var bn_number: String? = null

            @JsonProperty("off_work_1_status")
            var off_work_1_status: String? = null

            @JsonProperty("date")
            var date: String? = null

            /**
             * Unlike on_work_1, this is Any and accepts any JSON value: an object arrives as a map
             * and a number as a numeric type.
             */
            @JsonProperty("off_work_1")
            var off_work_1: Any? = null

            @JsonProperty("audit_status_str")
            var audit_status_str: String? = null

            @JsonProperty("dep_name")
            var dep_name: String? = null

            @JsonProperty("type_name")
            var type_name: String? = null

            @JsonProperty("corpid")
            var corpid: String? = null

            /**
             * Like off_work_1, is_leave and month accept any JSON value type.
             */
            @JsonProperty("is_leave")
            var is_leave: Any? = null

            @JsonProperty("dep_id")
            var dep_id: String? = null

            @JsonProperty("month")
            var month: Any? = null

            @JsonProperty("day")
            var day: String? = null

            @JsonProperty("year")
            var year: String? = null

        }
    }

    /**
     * Unlike the other nested classes, it has no ignoreUnknown annotation. An extra key inside
     * count therefore follows the mapper's own unknown-property setting.
     */
    class CountDTO : Serializable {
        @JsonProperty("subtotal")
        var subtotal: String? = null

        @JsonProperty("total")
        var total: String? = null
    }

    /**
     * Each entry of buttons pairs a display caption with a key.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ButtonEntity : Serializable {
        @JsonProperty("caption")
        var caption: String? = null

        @JsonProperty("key")
        var key: String? = null
    }
}
