/*
 * Same paged shape as the clue list reply: data holds dataCount as a string, pageCount and pageNum
 * as ints, and list one ListDTO per row. @JsonProperty maps the return_times, last_man,
 * return_time and source_name keys to camelCase fields; unknown keys are skipped and absent ones
 * stay null.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** One page of the public-pool clue list. */
@JsonIgnoreProperties(ignoreUnknown = true)
class ClueOpenListEntity : Serializable {
    var data: DataDTO? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataDTO : Serializable {
        var dataCount: String? = null
        var pageCount: Int? = null
        var pageNum: Int? = null
        var list: MutableList<ListDTO>? = null

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ListDTO : Serializable {
            var id: String? = null
            var name: String? = null
            /**
             * returnTimes and returnTime are bound to two distinct keys, return_times and
             * return_time, both kept as strings.
             */
            @JsonProperty("return_times")
            var returnTimes: String? = null
            @JsonProperty("last_man")
            var lastMan: String? = null
            var addname: String? = null
            var addtime: String? = null
            @JsonProperty("return_time")
            var returnTime: String? = null
            @JsonProperty("source_name")
            var sourceName: String? = null
        }
    }
}
