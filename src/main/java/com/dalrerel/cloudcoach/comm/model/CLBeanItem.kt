/*
 * Holds a single nullable string; Gson binds it to the JSON key "2", and Jackson drops unknown
 * keys.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CLBeanItem : Serializable {
    @SerializedName("2")
    var value: String? = null
}
