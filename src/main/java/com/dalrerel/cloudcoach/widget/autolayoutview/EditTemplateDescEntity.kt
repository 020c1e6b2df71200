/*
 * Holds two lists of field descriptors, normal and more, read from JSON while ignoring unknown
 * properties.
 */
package com.dalrerel.cloudcoach.widget.autolayoutview

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
open class EditTemplateDescEntity : Serializable {
    var normal: List<FieldDescEntity>? = null
    var more: List<FieldDescEntity>? = null
}
