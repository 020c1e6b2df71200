/*
 * Holds one clock type entry as nullable id and name strings, and skips unknown reply keys when
 * parsing.
 */
package com.dalrerel.cloudcoach.checkwork.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * One clock type (reason) from pp.clock.type_list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class MyClockTypeEntity : Serializable {
    var id: String? = null
    var name: String? = null
}
