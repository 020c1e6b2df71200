/*
 * A group entry that is itself a ClueListSub. It adds a count, its own nested list of ClueListSub
 * rows, the creator id and the is_custom flag.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClueListParent :ClueListSub(),Serializable{
    var count:String? = null
       var list :List<ClueListSub>? = null
       var create_userid :String? = null
       @JsonProperty("is_custom")
       var is_custom :String? = null
}
