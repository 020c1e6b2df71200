/*
 * Holds a paged message response bound by Jackson: a list of message rows plus paging counters,
 * with unknown JSON keys skipped at every level and every class Serializable for Java
 * serialization.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientMessageEntity : Serializable {

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable{
        var content : String? = null
        var from_realname : String? = null
        var id : String? = null
        var inputtime : String? = null
        var rel_id : String? = null
        var rel_type : String? = null
        var status : String? = null
        var status_name : String? = null
        var text : String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PagesEntity : Serializable{
        /**
         * Counters start at 0, so a key missing from the JSON reads as 0, while an explicit JSON
         * null leaves null.
         */
        var p_count : Int? = 0
        var page_count : Int? = 0
        var p : Int? = 0
    }

    var list : List<ListEntity>? = null
    var pages : PagesEntity? = null
}
