/*
 * Maps an industry record onto a selection stage. Null fields become empty strings, so stage
 * lookups never see null.
 */
package com.dalrerel.cloudcoach.comm.model

import android.text.TextUtils

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * 行业
 */

@JsonIgnoreProperties(ignoreUnknown = true)
class IndustryItem : Serializable, CommSelectMultistage {
    var index_id: String? = null
    var name: String? = null
    /**parent_id为空为一级行业*/
    var parent_id: String? = null
    var parent_name: String? = null

    var id: String? = null
    var isChecked: Boolean = false

    override fun getParentId(): String {
        return if (parent_id == null) {
            ""
        } else {
            parent_id!!
        }
    }

    /**
     * The stage id comes from index_id, not id.
     */
    override fun getStageId(): String {
        return if (index_id == null) ""
        else index_id!!
    }

    override fun getStageName(): String {
        return if (name == null) ""
        else name!!
    }

    /**
     * Top-level when parent_id is null, empty or "0". For example, parent_id "0" gives true even
     * though getParentId returns "0".
     */
    override fun isParent(): Boolean {
        return TextUtils.isEmpty(parent_id) || parent_id == "0"
    }
}
