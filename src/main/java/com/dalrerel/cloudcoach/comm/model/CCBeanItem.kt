/*
 * Wraps one nullable string; Gson maps it to the JSON key "2", and Jackson skips unknown keys.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CCBeanItem : Serializable {
    @SerializedName("2")
    var value: String? = null
}
