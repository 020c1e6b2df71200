/*
 * Open Serializable base for weekly list items, with constants 0 and 1 marking parent and child
 * item types.
 */
package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
open class WeeklyItemCommEntity: Serializable {
    companion object{
        const val ITEM_TYPE_PARENT = 0
        const val ITEM_TYPE_CHILD = 1
    }
}
