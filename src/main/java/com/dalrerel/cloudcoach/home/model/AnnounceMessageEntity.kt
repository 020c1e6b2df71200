/*
 * Holds one page of announcement messages plus paging counters, parsed by Jackson, which skips
 * unknown keys. A missing list stays null, not empty.
 */
package com.dalrerel.cloudcoach.home.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class AnnounceMessageEntity:Serializable {
    var pages:PagesEntity? = null
    var list:MutableList<ListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity:Serializable {
        var content:String? = null
        var from_realname:String? = null
        var id:String? = null
        var inputtime_str:String? = null
        var rel_id:String? = null
        var rel_type:String? = null
        var status:String? = null
        var status_text:String? = null
        var text:String? = null
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PagesEntity:Serializable {
        /**
         * These counters default to 0 when the key is absent, but an explicit JSON null sets them
         * to null.
         */
        var p_count:Int? = 0
        var page_count:Int? = 0
        var p:Int? = 0
    }
}
