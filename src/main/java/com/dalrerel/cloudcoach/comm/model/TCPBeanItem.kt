/*
 * Same shape as SLBeanItem: two nullable strings read by Gson from keys "0" and "2".
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class TCPBeanItem : Serializable {
    @SerializedName("0")
    var `_$0`: String? = null

    @SerializedName("2")
    var `_$2`: String? = null

}
