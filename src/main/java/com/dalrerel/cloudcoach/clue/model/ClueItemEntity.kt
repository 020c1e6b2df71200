/*
 * Binds one page of clue rows from JSON. pageNum and dataCount describe the page, and list holds
 * the rows as small ListEntity summaries.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClueItemEntity : Serializable {
    var pageNum :  Int? = null
    /**
     * Unlike pageNum, this count arrives as a String, so it must be parsed before any arithmetic.
     */
    var dataCount: String? = null
    var list: List<ListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null
        var name: String? = null
        var corp_name: String? = null
        var status: String? = null
        var phone: String? = null
        var status_str :String? = null
    }
}
