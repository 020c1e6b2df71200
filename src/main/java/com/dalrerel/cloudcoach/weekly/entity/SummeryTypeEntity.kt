/*
 * A summary type's id and name, read by Jackson, which skips any other fields in the reply.
 */
package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * One summary type (daily, weekly, monthly).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SummeryTypeEntity : Serializable {
    var id: String? = null
    var name: String? = null
}
