/*
 * Holds the Jackson-mapped payload of a paged follow-up list response, where "count" and "data"
 * share one paging shape. Unknown JSON keys are ignored at both levels, so extra fields do not
 * break parsing.
 */
package com.dalrerel.cloudcoach.followup.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.project.model.FollowDataEntity
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class FollowupListDataEntity : Serializable {

    @JsonProperty("count")
    var count: DataDTO? = null

    @JsonProperty("data")
    var data: DataDTO? = null

    @JsonProperty("orderstatus")
    var orderstatus: List<*>? = null

    @JsonProperty("filter_module")
    var filterModule: String? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataDTO : Serializable {
        /**
         * The total is typed as Any because its JSON type is not fixed here, so readers must check
         * it.
         */
        @JsonProperty("total")
        var total: Any? = null

        @JsonProperty("pageNum")
        var pageNum: Int? = null

        @JsonProperty("pageCount")
        var pageCount: Int? = null

        /**
         * The data count arrives as a string, unlike the integer page fields.
         */
        @JsonProperty("dataCount")
        var dataCount: String? = null

        @JsonProperty("first_time")
        var first_time: String? = null

        /**
         * The list items reuse FollowDataEntity.ItemData.
         */
        @JsonProperty("list")
        var list: List<FollowDataEntity.ItemData>? = null
    }
}
