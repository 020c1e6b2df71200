package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** One sort order of a list request: the field and the direction. */
class OrderEntity(var field: String? = null, var sort: String? = null) : Serializable
