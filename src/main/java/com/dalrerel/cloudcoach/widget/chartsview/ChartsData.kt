/*
 * Serializable series entry that Jackson reads while ignoring unknown JSON fields: optional name,
 * float list, selection flag defaulting true.
 */
package com.dalrerel.cloudcoach.widget.chartsview

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ChartsData : Serializable {
    var name: String? = null
    var data: ArrayList<Float> = arrayListOf<Float>()
    var isSelected: Boolean = true

    companion object {
        private const val serialVersionUID = 1L
    }
}
