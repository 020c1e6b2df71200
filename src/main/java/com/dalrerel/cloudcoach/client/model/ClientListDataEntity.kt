/*
 * Holds the parsed JSON response of a client list query as a tree of mutable holders with no
 * behaviour of their own. Jackson creates each class through its no-argument constructor and fills
 * the properties whose annotation strings match the JSON keys. The top level carries permissions,
 * buttons, counts, a filter string and an order status, while DataDTO carries paging values and
 * the rows as ListDTO items. Every property is nullable and starts as null, so a key missing from
 * the payload leaves its property null rather than failing.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * ignoreUnknown makes Jackson skip any key other than the six mapped below, so extra keys in the
 * payload do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ClientListDataEntity : Serializable {
    /**
     * Jackson matches the annotation string, not the Kotlin name, so a property can be renamed
     * safely but changing the string changes which key is read.
     */
    @JsonProperty("auths")
    var auths: AuthsDTO? = null

    /**
     * The element type is erased, so Jackson fills this with untyped values such as maps, lists,
     * strings or numbers, and readers must cast each element themselves.
     */
    @JsonProperty("buttons")
    var buttons: List<*>? = null

    /**
     * CountDTO has no ignoreUnknown, so with Jackson's default settings an unexpected key inside
     * "count" fails the whole parse.
     */
    @JsonProperty("count")
    var count: CountDTO? = null

    @JsonProperty("data")
    var data: DataDTO? = null

    @JsonProperty("filter_module")
    var filterModule: String? = null

    /**
     * A single key/value object rather than a list, so the payload must send an object here and
     * not an array.
     */
    @JsonProperty("orderstatus")
    var orderstatus: OrderstatusDTO? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class AuthsDTO : Serializable {
        @JsonProperty("can_add")
        var canAdd: Int? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataDTO : Serializable {
        /**
         * Any? receives whatever JSON type arrives: a number becomes a boxed numeric type, a
         * string a String and an object a map. Readers must check the runtime type before use, and
         * the same applies to every Any? property below.
         */
        @JsonProperty("contracttotal")
        var contracttotal: Any? = null

        /**
         * dataCount is text, while pageCount and pageNum are Int. For example, "dataCount":"25"
         * stays the string "25" and must be parsed before any arithmetic with the page values.
         */
        @JsonProperty("dataCount")
        var dataCount: String? = null

        @JsonProperty("invoicetotal")
        var invoicetotal: Any? = null

        /**
         * Null means the "list" key was absent, while [] gives an empty list, so callers that
         * treat both as no rows must check for each case.
         */
        @JsonProperty("list")
        var list: List<ListDTO>? = null

        @JsonProperty("pageCount")
        var pageCount: Int? = null

        /**
         * pageNum and pageCount are read as given. Nothing here checks that pageNum lies between 1
         * and pageCount.
         */
        @JsonProperty("pageNum")
        var pageNum: Int? = null

        @JsonProperty("total")
        var total: Any? = null

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ListDTO : Serializable {
            /**
             * addtime and addtimeStr are separate keys with no link between them in code, so each
             * is filled only from its own key.
             */
            @JsonProperty("addtime")
            var addtime: String? = null

            @JsonProperty("addtime_str")
            var addtimeStr: String? = null

            @JsonProperty("area")
            var area: String? = null

            @JsonProperty("area_name")
            var areaName: String? = null

            @JsonProperty("audit_status_str")
            var auditStatusStr: String? = null

            @JsonProperty("authorization_corp")
            var authorizationCorp: String? = null

            @JsonProperty("authorization_deps")
            var authorizationDeps: String? = null

            @JsonProperty("background_number")
            var backgroundNumber: String? = null

            @JsonProperty("bc_register")
            var bcRegister: String? = null

            @JsonProperty("belong")
            var belong: String? = null

            @JsonProperty("belongid")
            var belongid: String? = null

            @JsonProperty("belongname")
            var belongname: Any? = null

            @JsonProperty("city")
            var city: String? = null

            @JsonProperty("city_name")
            var cityName: String? = null

            @JsonProperty("client_external_code")
            var clientExternalCode: String? = null

            @JsonProperty("client_level")
            var clientLevel: String? = null

            @JsonProperty("client_type")
            var clientType: String? = null

            @JsonProperty("client_type_name")
            var clientTypeName: String? = null

            @JsonProperty("clue_id")
            var clueId: String? = null

            @JsonProperty("contact_name")
            var contactName: String? = null

            @JsonProperty("contact_phone")
            var contactPhone: String? = null

            @JsonProperty("corpid")
            var corpid: String? = null

            /**
             * createTime is an Int, unlike the text addtime fields. A JSON number outside the Int
             * range makes Jackson fail the parse rather than truncate the value.
             */
            @JsonProperty("create_time")
            var createTime: Int? = null

            @JsonProperty("create_time_str")
            var createTimeStr: String? = null

            @JsonProperty("create_userid")
            var createUserid: String? = null

            @JsonProperty("create_username")
            var createUsername: String? = null

            @JsonProperty("custom_trade_id")
            var customTradeId: String? = null

            @JsonProperty("dep_id")
            var depId: String? = null

            @JsonProperty("dep_name")
            var depName: String? = null

            @JsonProperty("describe")
            var describe: Any? = null

            @JsonProperty("dq_time")
            var dqTime: String? = null

            @JsonProperty("edittime")
            var edittime: String? = null

            @JsonProperty("email")
            var email: Any? = null

            @JsonProperty("fax")
            var fax: Any? = null

            @JsonProperty("followup_addtime_str")
            var followupAddtimeStr: String? = null

            @JsonProperty("followup_createname")
            var followupCreatename: String? = null

            @JsonProperty("from_crp_id")
            var fromCrpId: String? = null

            @JsonProperty("gonghai")
            var gonghai: String? = null

            @JsonProperty("gonghai_name")
            var gonghaiName: String? = null

            @JsonProperty("group_id")
            var groupId: String? = null

            /**
             * The id is held as a String, so equality checks between rows compare text, and "07"
             * and "7" would count as different ids.
             */
            @JsonProperty("id")
            var id: String? = null

            @JsonProperty("income")
            var income: Any? = null

            /**
             * isActive, isConcern and isDel are strings, not Booleans, so flags must be compared
             * as text values.
             */
            @JsonProperty("is_active")
            var isActive: String? = null

            @JsonProperty("is_concern")
            var isConcern: String? = null

            @JsonProperty("is_del")
            var isDel: String? = null

            @JsonProperty("last_userid")
            var lastUserid: String? = null

            @JsonProperty("level")
            var level: String? = null

            @JsonProperty("level_id")
            var levelId: String? = null

            @JsonProperty("level_name")
            var levelName: Any? = null

            /**
             * manager and principal are typed Int while userid, createUserid and lastUserid are
             * String, so values from these fields cannot be compared directly without conversion.
             */
            @JsonProperty("manager")
            var manager: Int? = null

            @JsonProperty("money_num")
            var moneyNum: Any? = null

            @JsonProperty("name")
            var name: String? = null

            @JsonProperty("nature")
            var nature: Any? = null

            @JsonProperty("note")
            var note: String? = null

            @JsonProperty("num")
            var num: String? = null

            @JsonProperty("order_time")
            var orderTime: String? = null

            @JsonProperty("peoples")
            var peoples: Any? = null

            @JsonProperty("phone")
            var phone: Any? = null

            @JsonProperty("pinyin")
            var pinyin: Any? = null

            @JsonProperty("place")
            var place: String? = null

            @JsonProperty("postcode")
            var postcode: Any? = null

            @JsonProperty("principal")
            var principal: Int? = null

            @JsonProperty("pro_city_area")
            var proCityArea: Any? = null

            @JsonProperty("product_service")
            var productService: Any? = null

            @JsonProperty("project_num")
            var projectNum: Any? = null

            @JsonProperty("province")
            var province: String? = null

            @JsonProperty("province_name")
            var provinceName: String? = null

            @JsonProperty("reason")
            var reason: String? = null

            @JsonProperty("registered_capital")
            var registeredCapital: Any? = null

            @JsonProperty("return_frequency")
            var returnFrequency: String? = null

            @JsonProperty("return_reason")
            var returnReason: String? = null

            @JsonProperty("return_time")
            var returnTime: String? = null

            @JsonProperty("send_back_count")
            var sendBackCount: String? = null

            @JsonProperty("shixian")
            var shixian: String? = null

            @JsonProperty("source")
            var source: String? = null

            @JsonProperty("source_name")
            var sourceName: String? = null

            @JsonProperty("stamp")
            var stamp: String? = null

            @JsonProperty("status")
            var status: String? = null

            @JsonProperty("status_name")
            var statusName: String? = null

            @JsonProperty("tel")
            var tel: Any? = null

            /**
             * totalAmount is text, while moneyNum and income are Any?, so amounts in one row may
             * arrive as different types.
             */
            @JsonProperty("total_amount")
            var totalAmount: String? = null

            @JsonProperty("trade_id")
            var tradeId: String? = null

            @JsonProperty("trade_name")
            var tradeName: String? = null

            @JsonProperty("url")
            var url: Any? = null

            @JsonProperty("user_num")
            var userNum: Any? = null

            @JsonProperty("user_realname")
            var userRealname: String? = null

            @JsonProperty("userid")
            var userid: String? = null

            @JsonProperty("zip")
            var zip: Any? = null
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class OrderstatusDTO : Serializable {
        @JsonProperty("key")
        var key: String? = null

        @JsonProperty("value")
        var value: String? = null
    }

    class CountDTO : Serializable {
        @JsonProperty("subtotal")
        var subtotal: String? = null

        @JsonProperty("total")
        var total: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ColsDTO : Serializable {
        @JsonProperty("caption")
        var caption: String? = null

        @JsonProperty("field")
        var field: String? = null

        /**
         * fixed takes a JSON boolean, while search, showOrder, visible and width are Int, so a
         * flag-like value here may be a boolean or a number depending on the field.
         */
        @JsonProperty("fixed")
        var fixed: Boolean? = null

        @JsonProperty("search")
        var search: Int? = null

        @JsonProperty("show_order")
        var showOrder: Int? = null

        @JsonProperty("visible")
        var visible: Int? = null

        @JsonProperty("width")
        var width: Int? = null
    }
}
