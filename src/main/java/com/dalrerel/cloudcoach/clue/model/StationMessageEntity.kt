/*
 * Models one page of messages as Jackson reads it: list holds the entries and pages the paging
 * counters, with unknown keys ignored at each level.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class StationMessageEntity: Serializable {
    var list: List<ListEntity>?=null
    var pages: PagesEntity?=null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity: Serializable{
        var id: String?=null
        var rel_id: String?=null
        var rel_type: String?=null
        var from_realname: String?=null
        var inputtime_str: String?=null
        var content: String?=null
        var status: String?=null
        var status_text: String?=null
        var text: String?=null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PagesEntity: Serializable{
        /**
         * These counters start at 0, not null, so a missing key reads as 0.
         */
        var page_count: Int?=0
        var p: Int?=0
        var p_count: Int?=0
    }
}
