/*
 * Maps the JSON body of the reimbursement list response onto plain objects that Jackson fills by
 * matching each @JsonProperty key to a mutable property. The top-level entity holds summary
 * counts, a paged data block with the rows, an add permission flag, an order status pair, buttons
 * and a filter module string, and each nested object has its own nested class. Every property
 * starts as null and stays null when its key is missing or the JSON value is null, so readers must
 * null-check each level. Nothing here validates or converts values beyond Jackson's own type
 * binding.
 */
package com.dalrerel.cloudcoach.reimbursement.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * 报销列表的接口
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ReimbursementListDataEntity : Serializable {
    /**
     * Summary figures for the whole result set, kept apart from the per-page data block.
     */
    @JsonProperty("count")
    var count: CountDTO? = null

    /**
     * Holds the pagination numbers and the row list; null when the response has no "data" object.
     */
    @JsonProperty("data")
    var data: DataDTO? = null

    /**
     * Permission flags for the current user, read from the nested "auths" object.
     */
    @JsonProperty("auths")
    var auths: AuthsDTO? = null

    /**
     * Bound as a single object with key and value, not as a list of statuses.
     */
    @JsonProperty("orderstatus")
    var orderstatus: OrderstatusDTO? = null

    /**
     * Element type is left open, so Jackson fills it with whatever generic values the JSON holds
     * (maps, strings, numbers), and callers must cast each element themselves.
     */
    @JsonProperty("buttons")
    var buttons: List<*>? = null

    @JsonProperty("filter_module")
    var filterModule: String? = null

    /**
     * A key/value pair, both kept as raw strings with no lookup or mapping applied here.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class OrderstatusDTO : Serializable {
        @JsonProperty("key")
        var key: String? = null
        @JsonProperty("value")
        var value: String? = null
    }

    /**
     * Describes one display column: its caption, the row field it shows, its width and its display
     * flags.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ColsDTO : Serializable {
        @JsonProperty("caption")
        var caption: String? = null

        @JsonProperty("width")
        var width: Int? = null

        @JsonProperty("field")
        var field: String? = null

        /**
         * The visible and search flags are numbers rather than booleans, so callers compare them
         * against integer values.
         */
        @JsonProperty("visible")
        var visible: Int? = null

        @JsonProperty("search")
        var search: Int? = null

        @JsonProperty("show_order")
        var showOrder: Int? = null

        /**
         * Unlike the integer flags above, fixed is bound as a Boolean, so the JSON must send true
         * or false here.
         */
        @JsonProperty("fixed")
        var fixed: Boolean? = null

    }

    /**
     * The only permission read is can_add, held as an Int flag rather than a Boolean.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class AuthsDTO : Serializable {
        @JsonProperty("can_add")
        var canAdd: Int? = null
    }

    /**
     * Unlike its sibling classes, it has no ignoreUnknown annotation, so whether extra keys inside
     * "count" are accepted depends on the ObjectMapper's FAIL_ON_UNKNOWN_PROPERTIES setting.
     */
    class CountDTO : Serializable {
        /**
         * Totals are kept as text, so the server's formatting is passed through unparsed; convert
         * them before doing any arithmetic.
         */
        @JsonProperty("total")
        var total: String? = null

        @JsonProperty("subtotal")
        var subtotal: String? = null

    }

    /**
     * One page of results, with paging fields alongside the row list.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataDTO : Serializable {


        /**
         * One row of the list, a flat record with many optional fields; any key it does not
         * declare is dropped.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        class ListDTO : Serializable {

            /**
             * The raw time value; addtimeStr further down carries a separate string form, and
             * neither is derived from the other here.
             */
            @JsonProperty("addtime")
            var addtime: String? = null

            /**
             * 客户类型
             */
            @JsonProperty("client_type")
            var clientType: String? = null

            /**
             * 地址
             */
            @JsonProperty("place")
            var place: String? = null

            @JsonProperty("authorization_corp")
            var authorizationCorp: String? = null

            @JsonProperty("contact_name")
            var contactName: String? = null

            @JsonProperty("name")
            var name: String? = null

            /**
             * Declared as Any? so any JSON type can bind here, such as a string, a number or an
             * object; a number arrives as a boxed numeric value, so callers must check the runtime
             * type.
             */
            @JsonProperty("income")
            var income: Any? = null

            @JsonProperty("money_num")
            var moneyNum: Any? = null

            @JsonProperty("source")
            var source: String? = null

            @JsonProperty("addtime_str")
            var addtimeStr: String? = null

            @JsonProperty("area")
            var area: String? = null

            @JsonProperty("city")
            var city: String? = null

            @JsonProperty("province")
            var province: String? = null

            @JsonProperty("edittime")
            var edittime: String? = null

            @JsonProperty("dq_time")
            var dqTime: String? = null

            /**
             * Identifiers such as id and userid are strings even when they look numeric, so
             * comparisons are textual.
             */
            @JsonProperty("id")
            var id: String? = null
            @JsonProperty("num")
            var num: String? = null

            @JsonProperty("is_active")
            var isActive: String? = null

            @JsonProperty("last_userid")
            var lastUserid: String? = null

            @JsonProperty("userid")
            var userid: String? = null

            @JsonProperty("is_del")
            var isDel: String? = null

            @JsonProperty("pinyin")
            var pinyin: Any? = null

            @JsonProperty("level")
            var level: String? = null

            @JsonProperty("stamp")
            var stamp: String? = null

            @JsonProperty("corpid")
            var corpid: String? = null

            @JsonProperty("from_crp_id")
            var fromCrpId: String? = null

            @JsonProperty("reason")
            var reason: String? = null

            @JsonProperty("contact_phone")
            var contactPhone: String? = null

            /**
             * Bound as Int, so a value that is neither a number nor a numeric string fails the
             * whole row, unlike the Any? fields around it.
             */
            @JsonProperty("manager")
            var manager: Int? = null

            @JsonProperty("nature")
            var nature: Any? = null

            @JsonProperty("client_level")
            var clientLevel: String? = null

            @JsonProperty("authorization_deps")
            var authorizationDeps: String? = null

            @JsonProperty("level_id")
            var levelId: String? = null

            @JsonProperty("product_service")
            var productService: Any? = null

            @JsonProperty("project_num")
            var projectNum: Any? = null

            @JsonProperty("url")
            var url: Any? = null

            @JsonProperty("fax")
            var fax: Any? = null

            @JsonProperty("phone")
            var phone: Any? = null

            @JsonProperty("describe")
            var describe: Any? = null

            @JsonProperty("group_id")
            var groupId: String? = null

            @JsonProperty("status")
            var status: String? = null

            @JsonProperty("belong")
            var belong: String? = null

            @JsonProperty("belongid")
            var belongid: String? = null

            @JsonProperty("belongname")
            var belongname: Any? = null

            @JsonProperty("email")
            var email: Any? = null

            @JsonProperty("level_name")
            var levelName: Any? = null

            @JsonProperty("peoples")
            var peoples: Any? = null

            @JsonProperty("pro_city_area")
            var proCityArea: Any? = null

            @JsonProperty("tel")
            var tel: Any? = null

            @JsonProperty("trade_id")
            var tradeId: String? = null

            @JsonProperty("gonghai_name")
            var gonghaiName: String? = null

            @JsonProperty("user_num")
            var userNum: Any? = null

            @JsonProperty("gonghai")
            var gonghai: String? = null

            @JsonProperty("principal")
            var principal: Int? = null

            @JsonProperty("zip")
            var zip: Any? = null

            @JsonProperty("shixian")
            var shixian: String? = null

            @JsonProperty("postcode")
            var postcode: Any? = null

            @JsonProperty("trade_name")
            var tradeName: String? = null

            @JsonProperty("order_time")
            var orderTime: String? = null

            @JsonProperty("status_name")
            var statusName: String? = null

            /**
             * The amount stays a string, so parse it before summing rows.
             */
            @JsonProperty("total_amount")
            var totalAmount: String? = null

            @JsonProperty("is_concern")
            var isConcern: String? = null

            @JsonProperty("registered_capital")
            var registeredCapital: Any? = null

            @JsonProperty("bc_register")
            var bcRegister: String? = null

            /**
             * createTime is numeric while createTimeStr below is its display text; both are read
             * as sent and never cross-checked.
             */
            @JsonProperty("create_time")
            var createTime: Int? = null

            @JsonProperty("create_time_str")
            var createTimeStr: String? = null
            
            @JsonProperty("user_realname")
            var userRealname: String? = null
            
            @JsonProperty("dep_id")
            var depId: String? = null
            
            @JsonProperty("custom_trade_id")
            var customTradeId: String? = null
            
            @JsonProperty("clue_id")
            var clueId: String? = null
            
            @JsonProperty("note")
            var note: String? = null
            
            @JsonProperty("area_name")
            var areaName: String? = null
            
            @JsonProperty("followup_addtime_str")
            var followupAddtimeStr: String? = null
            
            @JsonProperty("city_name")
            var cityName: String? = null
            
            @JsonProperty("create_username")
            var createUsername: String? = null
            
            @JsonProperty("dep_name")
            var depName: String? = null
            
            @JsonProperty("return_frequency")
            var returnFrequency: String? = null
            
            @JsonProperty("send_back_count")
            var sendBackCount: String? = null
            
            @JsonProperty("create_userid")
            var createUserid: String? = null
            
            @JsonProperty("province_name")
            var provinceName: String? = null
            
            @JsonProperty("return_reason")
            var returnReason: String? = null
            
            @JsonProperty("source_name")
            var sourceName: String? = null
            
            @JsonProperty("client_type_name")
            var clientTypeName: String? = null
            
            @JsonProperty("background_number")
            var backgroundNumber: String? = null

            @JsonProperty("client_external_code")
            var clientExternalCode: String? = null

            @JsonProperty("return_time")
            var returnTime: String? = null
            
            @JsonProperty("audit_status_str")
            var auditStatusStr: String? = null
            
            @JsonProperty("followup_createname")
            var followupCreatename: String? = null

        }


        /**
         * The page number as sent by the server; together with pageCount it tells whether more
         * pages remain.
         */
        @JsonProperty("pageNum")
        var pageNum: Int? = null

        /**
         * Declared as Any? while dataCount is a String, so the total can arrive in either form and
         * callers must check which one they got.
         */
        @JsonProperty("total")
        var total: Any? = null

        @JsonProperty("dataCount")
        var dataCount: String? = null

        @JsonProperty("pageCount")
        var pageCount: Int? = null

        /**
         * Aggregate figures, declared as Any? because their JSON type is not fixed.
         */
        @JsonProperty("contracttotal")
        var contracttotal: Any? = null

        @JsonProperty("invoicetotal")
        var invoicetotal: Any? = null


        /**
         * Null when the key is absent or null, empty when the JSON sends an empty array; treat
         * both cases as no rows.
         */
        @JsonProperty("list")
        var list: List<ListDTO>? = null
    }


}
