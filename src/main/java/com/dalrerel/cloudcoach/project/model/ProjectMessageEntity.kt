/*
 * A page of messages. list holds the entries, and page_num is 1 when the JSON omits it. Each
 * ListEntity keeps ids, type, status and status text, message text, input time, contact name and
 * client id, all as nullable strings.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectMessageEntity : Serializable {
    var list: List<ListEntity>? = null
    var page_num: Int = 1

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null
        var rel_id: String? = null
        var rel_id2: String? = null
        var type: String? = null
        var status: String? = null
        var status_text: String? = null
        var text: String? = null
        var inputtime: String? = null
        var contact_name: String? = null
        var client_id: String? = null
    }
}
