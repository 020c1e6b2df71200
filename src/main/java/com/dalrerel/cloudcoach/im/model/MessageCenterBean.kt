package com.dalrerel.cloudcoach.im.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * One message-centre category: its key (e.g. systemProjectMessage) and its unread total.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class MessageCenterBean : Serializable {
    var key: String? = null
    var total: String? = null
}
