package com.dalrerel.cloudcoach.im.receiver

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * The payload of a chat push: the conversation (rc), the shown text and the app's own data (JSON text).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class MiMessageContent : Serializable {
    var rc: Rc? = null
    var content: String? = null
    var appData: String? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Rc : Serializable {
        var conversationType: String? = null
        var tId: String? = null
        var fromUserId: String? = null
    }
}
