package com.dalrerel.cloudcoach.task.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * What the server returns for a newly created task.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TaskCreatBackEntity : Serializable {
    var id: String? = null
    var content: String? = null
    var pro_id: String? = null
}
