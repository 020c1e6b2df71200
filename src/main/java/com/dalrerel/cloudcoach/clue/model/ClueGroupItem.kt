/*
 * Holds one clue group with integer permission flags from JSON and exposes three checks, each
 * comparing one flag with a fixed value.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClueGroupItem :Serializable{
    var id:String? = null
    var name:String? = null
    var qx_save :Int=0
    var qx :Int=0
    var qx_del :Int = 0
    var isChoose :Boolean = false
    /**
     * The annotation pins the JSON key to is_on, and the one below pins is_sys the same way.
     */
    @JsonProperty("is_on")
    var is_on :Int = 0
        get() = field
    @JsonProperty("is_sys")
    var is_sys :Int = 0
    get() = field


    /**
     * True only when is_sys is exactly 0, so a missing key, which leaves the default 0, counts as
     * editable.
     */
    fun canEdit():Boolean {
        return is_sys == 0
    }

    fun canEditName():Boolean {
        return qx_save == 1
    }

    fun canDel() :Boolean {
        return qx_del == 1
    }
}
