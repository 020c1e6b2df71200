package com.dalrerel.cloudcoach.im.receiver

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * The app data of a chat push.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PushData : Serializable {
    var pushData: Any? = null
}
