package com.dalrerel.cloudcoach.widget.autolayoutview

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class FieldExt : Serializable {
    var postKey: String? = null
    /**
     * Typed Any so Jackson keeps whatever JSON value arrives: string, number, list or map.
     */
    var postValue: Any? = null
    var showKey: String? = null
    var showValue: String? = null
    var oldValueKey: String? = null
}
