package com.dalrerel.cloudcoach.checkwork.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * One leave type the user can choose.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class AskTypeEntity : Serializable {
    var id: String? = null
    var name: String? = null

    override fun toString(): String = name ?: ""
}
