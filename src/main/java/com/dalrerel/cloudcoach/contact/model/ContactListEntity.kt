/*
 * Holds one contact-list response as Jackson-bound, Serializable objects. The paged rows are under
 * data, the totals under count, the column layout under cols and a key/value order status under
 * orderstatus, plus three raw strings. Every class ignores unknown JSON properties, and every
 * field is nullable with a null default, so a missing key leaves its field null instead of failing
 * the parse. The rows are ListDTO objects; SelectContactFragment reads id, name, clientId and
 * client_name_app from them.
 */
package com.dalrerel.cloudcoach.contact.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Because ignoreUnknown is set, extra server fields do not break deserialization of this root
 * object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ContactListEntity : Serializable {
    @JsonProperty("data")
    var data: DataDTO? = null

    @JsonProperty("count")
    var count: CountDTO? = null

    @JsonProperty("cols")
    var cols: List<ColsDTO>? = null

    @JsonProperty("orderstatus")
    var orderstatus: OrderstatusDTO? = null

    /**
     * These three values are kept as plain strings, and any structure inside them is not parsed
     * here.
     */
    @JsonProperty("filter_module")
    var filterModule: String? = null

    @JsonProperty("auths")
    var auths: String? = null

    @JsonProperty("buttons")
    var buttons: String? = null

    /**
     * Holds one page of rows with its paging counters. pageCount and pageNum are Ints, but
     * dataCount arrives as a String.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataDTO : Serializable {
        /**
         * Holds one contact row. Nearly every value is a String, including ids and times, so
         * callers compare them as text.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        class ListDTO : Serializable {
            @JsonProperty("id")
            var id: String? = null

            /**
             * SelectContactFragment copies this into ContactItemBean.client_id and also into the
             * CLIENT_ID result extra.
             */
            @JsonProperty("client_id")
            var clientId: String? = null

            @JsonProperty("name")
            var name: String? = null

            @JsonProperty("pinyin")
            var pinyin: String? = null

            @JsonProperty("position")
            var position: String? = null

            @JsonProperty("position_name")
            var positionName: String? = null

            @JsonProperty("phone")
            var phone: String? = null

            @JsonProperty("phone_other")
            var phoneOther: String? = null

            @JsonProperty("tel")
            var tel: String? = null

            @JsonProperty("tel_other")
            var telOther: String? = null

            @JsonProperty("qq")
            var qq: String? = null

            @JsonProperty("weibo")
            var weibo: String? = null

            @JsonProperty("sex")
            var sex: String? = null

            @JsonProperty("fax")
            var fax: String? = null

            @JsonProperty("wechat")
            var wechat: String? = null

            @JsonProperty("job")
            var job: String? = null

            @JsonProperty("email")
            var email: String? = null

            @JsonProperty("postcode")
            var postcode: String? = null

            @JsonProperty("note")
            var note: String? = null

            @JsonProperty("birthday")
            var birthday: String? = null

            /**
             * The type is Any, so Jackson accepts whatever JSON shape arrives here (a map, a list,
             * a scalar or null), and callers must check the runtime type before using it.
             */
            @JsonProperty("addr")
            var addr: Any? = null

            @JsonProperty("sub")
            var sub: Any? = null

            @JsonProperty("order_time")
            var orderTime: String? = null

            @JsonProperty("addtime")
            var addtime: String? = null

            @JsonProperty("add_realname")
            var addRealname: String? = null

            @JsonProperty("add_userid")
            var addUserid: String? = null

            @JsonProperty("edittime")
            var edittime: String? = null

            @JsonProperty("stamp")
            var stamp: String? = null

            @JsonProperty("corpid")
            var corpid: String? = null

            @JsonProperty("from_crp_id")
            var fromCrpId: String? = null

            @JsonProperty("contact_external_code")
            var contactExternalCode: String? = null

            @JsonProperty("parent_id")
            var parentId: String? = null

            @JsonProperty("server_name")
            var serverName: String? = null

            /**
             * Like addr and sub, this is untyped and holds whatever JSON value the server sends.
             */
            @JsonProperty("openid")
            var openid: Any? = null

            @JsonProperty("products")
            var products: Any? = null

            @JsonProperty("dep")
            var dep: String? = null

            @JsonProperty("dep_id")
            var depId: String? = null

            @JsonProperty("auth_type")
            var authType: String? = null

            @JsonProperty("is_del")
            var isDel: String? = null

            @JsonProperty("hisleader")
            var hisleader: String? = null

            @JsonProperty("dep_name")
            var depName: String? = null

            @JsonProperty("more")
            var more: String? = null

            @JsonProperty("group_id")
            var groupId: String? = null

            @JsonProperty("authorization_deps")
            var authorizationDeps: String? = null

            @JsonProperty("authorization_corp")
            var authorizationCorp: String? = null

            @JsonProperty("edittime_str")
            var edittimeStr: String? = null

            @JsonProperty("addtime_str")
            var addtimeStr: String? = null

            @JsonProperty("eudc")
            var eudc: Any? = null

            @JsonProperty("userid")
            var userid: String? = null

            @JsonProperty("realname")
            var realname: String? = null

            /**
             * This is copied into ContactItemBean.client_name when a contact is picked. Unlike
             * most fields here, its Kotlin name matches the JSON key exactly.
             */
            @JsonProperty("client_name_app")
            var client_name_app: String? = null

            var phone_arr: ArrayList<String>? = null
        }

        /**
         * This is null when the key is absent, so code that walks the rows must handle both a null
         * list and an empty one.
         */
        @JsonProperty("list")
        var list: List<ListDTO>? = null

        @JsonProperty("pageCount")
        var pageCount: Int? = null

        @JsonProperty("pageNum")
        var pageNum: Int? = null

        @JsonProperty("dataCount")
        var dataCount: String? = null

        @JsonProperty("first_time")
        var firstTime: Int? = null

        /**
         * total, contracttotal and invoicetotal are untyped, so they may hold a number, a string
         * or a structure.
         */
        @JsonProperty("total")
        var total: Any? = null

        @JsonProperty("contracttotal")
        var contracttotal: Any? = null

        @JsonProperty("invoicetotal")
        var invoicetotal: Any? = null
    }

    /**
     * Both totals are held as strings, not numbers.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class CountDTO : Serializable {
        @JsonProperty("total")
        var total: String? = null

        @JsonProperty("subtotal")
        var subtotal: String? = null
    }

    /**
     * Describes one list column. Here visible and search are Ints, while fixed is a Boolean.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ColsDTO : Serializable {
        @JsonProperty("caption")
        var caption: String? = null

        @JsonProperty("field")
        var field: String? = null

        @JsonProperty("width")
        var width: Int? = null

        @JsonProperty("visible")
        var visible: Int? = null

        @JsonProperty("show_order")
        var showOrder: Int? = null

        @JsonProperty("search")
        var search: Int? = null

        @JsonProperty("fixed")
        var fixed: Boolean? = null

        @JsonProperty("click_module")
        var clickModule: String? = null

        @JsonProperty("click_key")
        var clickKey: String? = null
    }

    /**
     * Holds a single key/value pair, not a list of statuses.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class OrderstatusDTO : Serializable {
        @JsonProperty("key")
        var key: String? = null

        @JsonProperty("value")
        var value: String? = null
    }
}
