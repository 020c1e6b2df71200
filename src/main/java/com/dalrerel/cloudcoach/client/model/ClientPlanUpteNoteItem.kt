/*
 * Holds one plan update record as nullable strings. It carries both process and last_process, so
 * the before and after values travel together.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientPlanUpteNoteItem : Serializable {
    var update_note: String? = null
    var process: String? = null
    var last_process: String? = null
    var addtime_str: String? = null
    var realname: String? = null
}
