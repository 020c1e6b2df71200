/*
 * Binds one memo's details from JSON; duration is a Long that defaults to 0 but can become null,
 * while the rest are nullable strings.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class VoiceMemosDetail : Serializable {
    var id: String? = null
    var file: String? = null
    var duration: Long? = 0
    var intitle: String? = null
    var label: String? = null
    var parallelism_name: String? = null
    var parallelism_id: String? = null
}
