/*
 * Nests lists of field entries under fiexed, grouped as project, client, contact and clue. Each
 * entry holds filed and name.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class RequiredFieldsItem : Serializable {

    var fiexed: Fiexed? = null

    /**
     * Each list stays null when its JSON key is absent, so readers must check for null before
     * iterating.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Fiexed : Serializable {
        var project: MutableList<Item>? = null
        var client: MutableList<Item>? = null
        var contact: MutableList<Item>? = null
        var clue: MutableList<Item>? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Item : Serializable {
        var filed: String? = null
        var name: String? = null
    }
}
