package com.dalrerel.cloudcoach.task.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * One task status the list can be filtered by.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TaskSelectTypeEntity : Serializable {
    var id: String = ""
    var name: String? = null
}
