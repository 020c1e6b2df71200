/*
 * Describes one filter as a key, a caption, a type and an optional list of choices. Each choice
 * acts as a flat, single-level stage for multi-level selection.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CommFilterEntity : Serializable {

    var filter_key: String? = null
    var filter_caption: String? = null
    var filter_type: String? = null
    /**请求筛选值*/
    var filter_list: ArrayList<FilterListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class FilterListEntity : Serializable, CommSelectMultistage {
        var id: String? = null
        var caption: String? = null

        /**
         * Null id or caption become empty strings, so callers always get non-null text.
         */
        override fun getStageId(): String {
            return if (id == null) ""
            else id!!
        }

        override fun getStageName(): String {
            return if (caption == null) ""
            else caption!!
        }

        /**
         * Choices never nest: every choice reports an empty parent id and is never a parent.
         */
        override fun getParentId(): String {
            return ""
        }

        override fun isParent(): Boolean {
            return false
        }
    }
}
