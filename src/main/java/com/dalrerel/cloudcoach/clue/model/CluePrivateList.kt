/*
 * Same shape as ClueList, except that group holds plain ClueListSub entries rather than
 * ClueListParent, so the fields ClueListParent adds are not bound.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CluePrivateList :Serializable{
    var list :List<ClueListSub>? = null
    var group :List<ClueListSub>? = null
}
