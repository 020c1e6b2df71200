/*
 * Splits clue groups into two nullable lists, sys_group and custom_group, each null when its JSON
 * key is absent.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClueGroupList :Serializable{
    var sys_group :List<ClueGroupItem>? = null
    var custom_group :List<ClueGroupItem>? = null
}
