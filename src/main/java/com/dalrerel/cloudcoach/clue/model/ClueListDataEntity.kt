/*
 * Maps a paged list reply: the top-level data object carries the counts and page number, and its
 * list holds one ListDTO per row. Jackson fills each var through the default constructor,
 * @JsonProperty maps snake_case keys such as corp_name to camelCase fields, and unknown keys are
 * skipped at every level; any missing key leaves its field null.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** One page of the clue list (pp.clueNew.lists). */
@JsonIgnoreProperties(ignoreUnknown = true)
class ClueListDataEntity : Serializable {
    var data: DataDTO? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataDTO : Serializable {
        /**
         * dataCount arrives as a string while pageCount and pageNum are ints, so comparing them
         * needs a conversion first.
         */
        var dataCount: String? = null
        var pageCount: Int? = null
        var pageNum: Int? = null
        var list: MutableList<ListDTO>? = null

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ListDTO : Serializable {
            var id: String? = null
            var name: String? = null
            /**
             * Filled from the corp_name key; a clientName key in the JSON would be skipped.
             */
            @JsonProperty("corp_name")
            var clientName: String? = null
            var realname: String? = null
            var addname: String? = null
            var addtime: String? = null
            @JsonProperty("order_time")
            var orderTime: String? = null
            var status: String? = null
            @JsonProperty("source_name")
            var sourceName: String? = null
            @JsonProperty("is_concern")
            var isConcern: Int? = null
        }
    }
}
