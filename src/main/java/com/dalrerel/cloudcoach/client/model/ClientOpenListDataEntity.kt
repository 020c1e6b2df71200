/*
 * Binds a list-page response with Jackson: the top level carries paging data with its rows and
 * totals, column definitions, counts and status fields. Each class ignores unknown JSON keys, so
 * extra server fields do not break parsing. @JsonProperty maps snake_case keys to camelCase Kotlin
 * names, so a property can be renamed only while its annotation keeps the wire name. All classes
 * are Serializable, and every field is nullable with a null default, so absent keys read as null.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientOpenListDataEntity : Serializable {


    /**
     * A single key and value pair; the top level holds one such object, not a list of them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class OrderstatusDTO :Serializable{
        @JsonProperty("key")
        var key: String? = null

        @JsonProperty("value")
        var value: String? = null

    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataDTO : Serializable {
        @JsonProperty("pageNum")
        var pageNum: Int? = null

        @JsonProperty("pageCount")
        var pageCount: Int? = null

        /**
         * Kept as a String, unlike the Int paging fields beside it, so the count arrives as text
         * and must be parsed before any arithmetic.
         */
        @JsonProperty("dataCount")
        var dataCount: String? = null

        /**
         * Typed Any?, like invoicetotal and total below, so Jackson fills it with whatever JSON
         * shape arrives (number, string, map or list) and readers must check the type before use.
         */
        @JsonProperty("contracttotal")
        var contracttotal: Any? = null

        @JsonProperty("invoicetotal")
        var invoicetotal: Any? = null

        @JsonProperty("total")
        var total: Any? = null

        @JsonProperty("list")
        var list: List<ListDTO>? = null

        /**
         * One row of the list; every value, including ids and counts such as send_back_count, is
         * bound as a String.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        class ListDTO : Serializable {
            @JsonProperty("id")
            var id: String? = null

            @JsonProperty("userid")
            var userid: String? = null

            @JsonProperty("gonghai")
            var gonghai: String? = null

            @JsonProperty("gonghai_name")
            var gonghaiName: String? = null

            @JsonProperty("last_userid")
            var lastUserid: String? = null

            @JsonProperty("reason")
            var reason: String? = null

            @JsonProperty("shixian")
            var shixian: String? = null

            @JsonProperty("name")
            var name: String? = null

            @JsonProperty("contact_name")
            var contactName: String? = null

            @JsonProperty("province")
            var province: String? = null

            @JsonProperty("province_name")
            var provinceName: String? = null

            @JsonProperty("create_time_str")
            var createTimeStr: String? = null

            @JsonProperty("addtime")
            var addtime: String? = null

            @JsonProperty("addtime_str")
            var addtimeStr: String? = null

            @JsonProperty("order_time")
            var orderTime: String? = null

            @JsonProperty("followup_createname")
            var followupCreatename: String? = null

            @JsonProperty("followup_addtime_str")
            var followupAddtimeStr: String? = null

            @JsonProperty("client_type_name")
            var clientTypeName: String? = null

            @JsonProperty("client_code")
            var clientCode: String? = null

            @JsonProperty("trade_id")
            var tradeId: String? = null

            @JsonProperty("trade_name")
            var tradeName: String? = null

            @JsonProperty("client_type")
            var clientType: String? = null

            @JsonProperty("send_back_count")
            var sendBackCount: String? = null

            @JsonProperty("user_realname")
            var userRealname: String? = null

            @JsonProperty("create_time")
            var createTime: String? = null
        }
    }

    /**
     * Both totals are bound as text, not numbers.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class CountDTO : Serializable {
        @JsonProperty("total")
        var total: String? = null

        @JsonProperty("subtotal")
        var subtotal: String? = null

    }

    /**
     * Describes one column: visible, show_order, width and search are Ints, fixed is a Boolean,
     * and any of them is null when its key is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ColsDTO : Serializable {
        @JsonProperty("field")
        var field: String? = null

        @JsonProperty("caption")
        var caption: String? = null

        @JsonProperty("visible")
        var visible: Int? = null

        @JsonProperty("show_order")
        var showOrder: Int? = null

        @JsonProperty("width")
        var width: Int? = null

        @JsonProperty("search")
        var search: Int? = null

        @JsonProperty("fixed")
        var fixed: Boolean? = null
    }


    @JsonProperty("auths")
    var auths: String? = null

    @JsonProperty("buttons")
    var buttons: String? = null

    @JsonProperty("count")
    var count: CountDTO? = null

    @JsonProperty("data")
    var data: DataDTO? = null

    @JsonProperty("filter_module")
    var filterModule: String? = null

    /**
     * Column definitions, kept in the order the JSON array lists them.
     */
    @JsonProperty("cols")
    var cols: List<ColsDTO>? = null

    @JsonProperty("orderstatus")
    var orderstatus: OrderstatusDTO? = null
}
