/*
 * Holds one page of recommendation records as Jackson reads them from JSON. The outer object
 * carries a list of ListModel rows and a PageEntity of paging values, which are kept as nullable
 * strings. Each class here is Serializable and skips unknown JSON keys, so extra fields in the
 * response don't fail parsing.
 */
package com.dalrerel.cloudcoach.recommend.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class RecommendItemModel : Serializable {
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PageEntity : Serializable {
        var page_count: String? = null

        var p: String? = null

        var list_all_count: String? = null

        var p_count: String? = null

    }

    var list: List<ListModel>? = null

    var pages: PageEntity? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListModel : Serializable {
        var uuid: String? = null

        var trade_id: String? = null
        var rule_uuid: String? = null
        var item_uuid: String? = null
        var userid: String? = null
        var to_userid: String? = null
        var content: String? = null
        var accept_status: String? = null
        var inputtime: String? = null
        var sendtime: String? = null
        var accept_type: String? = null
        var name: String? = null
        var cate_uuid: String? = null
        var proid: String? = null
        var clientname: String? = null
        var corpid: String? = null
        var rule_name: String? = null
        var origin_content: String? = null
        /**
         * Defaults to "0" instead of null, so a row parsed without this key still reads as a zero
         * count.
         */
        var list_all_count: String? = "0"
        /**
         * These flags are non-null and false unless set; isFooter and isHeader below return the
         * same values.
         */
        var footer : Boolean = false
        var header  :Boolean = false
        fun isFooter() = footer
        fun isHeader() = header
        var relation_id: String? = null
        var relation_type: String? = null
        var trade_name: String? = null
        var project_uuid: String? = null
        var client_id: String? = null
        var id: String? = null
        /**
         * This is a plain Int that starts at 0, not a nullable string like the fields above.
         */
        var selectIndex : Int = 0
    }
}
