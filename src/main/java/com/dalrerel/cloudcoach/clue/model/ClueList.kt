/*
 * Pairs a flat list of clue rows with a group list whose entries are ClueListParent and so can
 * carry child rows.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClueList :Serializable{
    var list :List<ClueListSub>? = null
    var group :List<ClueListParent>? = null
}
